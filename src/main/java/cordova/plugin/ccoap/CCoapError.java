package cordova.plugin.ccoap;

/**
 * ErrorCode
 */
public enum CCoapError {

    // No error
    NO_ERROR(0),

    // Invalid argument passed to function
    INVALID_ARGUMENT(1),

    // Message is malformed
    INVALID_MESSAGE(2),

    // Invalid message transport type
    INVALID_TRANSPORT(3),

    // Invalid message action
    INVALID_ACTION(4),

    // Cannot connect to destination
    CONNECTION_FAILED(5),

    // Cannot find destination
    DESTINATION_IS_UNREACHABLE(6),

    // Unknown error
    UNKNOWN(7);

    /**
     * Numbers follow declaration order, from 0 for NO_ERROR to 7 for UNKNOWN.
     */
    private int code_;

    CCoapError(int code) {
        code_ = code;
    }

    public int getCode() {
        return code_;
    }

}
