/*
 * Connects the call screen layout's views to typed, non-null fields, so callers reach each child
 * directly. A caller either inflates the layout with one of the two inflate methods, which both
 * end in bind, or passes an already inflated root straight to bind. bind looks up each required
 * child by id in a fixed order and stops at the first one that is absent, reporting that id's
 * resource name in a NullPointerException. Otherwise it hands every found view to the private
 * constructor. An instance only holds these references and keeps no other state, so it stays valid
 * for as long as the inflated view tree is in use.
 */
package com.fenbedor.d3.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenbedor.d3.R;

/**
 * Every public field is final and assigned once in the constructor, so a binding always reflects
 * the view tree it was built from; binding a new tree means calling bind again.
 */
public final class D3CallBinding implements ViewBinding {

    /**
     * Kept private and exposed through getRoot; bind passes the same object as rootLayout, so both
     * refer to one view.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout activityIndicatorLayout;

    @NonNull
    public final LinearLayout callButtonsLandLayout;

    @NonNull
    public final LinearLayout callButtonsLayout;

    @NonNull
    public final TextView callStatusTextView;

    @NonNull
    public final RelativeLayout deviceInfoLayout;

    @NonNull
    public final LinearLayout deviceLayout;

    @NonNull
    public final TextView deviceNameTextView;

    @NonNull
    public final ImageView deviceStatusImageViewConnected;

    @NonNull
    public final ImageView deviceStatusImageViewNotConnected;

    /**
     * Typed as plain View, so the layout may use any view class for this id without breaking the
     * lookup in bind.
     */
    @NonNull
    public final View flashView;

    @NonNull
    public final Button hangUpButton;

    @NonNull
    public final Button hangUpLandButton;

    @NonNull
    public final View lineView;

    @NonNull
    public final TextView permissionWarningTextView;

    @NonNull
    public final CardView permissionWarningView;

    @NonNull
    public final LinearLayout permissionsWarningLayout;

    @NonNull
    public final Button pushToTalkButton;

    @NonNull
    public final Button pushToTalkLandButton;

    @NonNull
    public final Button pushToTalkLandOuterCircleButton;

    @NonNull
    public final Button pushToTalkOuterCircleButton;

    /**
     * Unlike the other fields, this is not found by id: bind fills it by casting the root view
     * itself.
     */
    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final View streamFinishedView;

    /**
     * bind assigns the generic lookup result to a SurfaceView variable, so the view with this id
     * must be a SurfaceView or a subclass, or bind throws ClassCastException.
     */
    @NonNull
    public final SurfaceView videoLayout;

    @NonNull
    public final ImageView warningImageView;

    /**
     * Private, so bind is the only way to build an instance, and it calls this only after every
     * lookup has returned a view; the non-null annotations therefore hold for every object
     * created.
     */
    private D3CallBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout activityIndicatorLayout,
            @NonNull LinearLayout callButtonsLandLayout, @NonNull LinearLayout callButtonsLayout,
            @NonNull TextView callStatusTextView, @NonNull RelativeLayout deviceInfoLayout,
            @NonNull LinearLayout deviceLayout, @NonNull TextView deviceNameTextView,
            @NonNull ImageView deviceStatusImageViewConnected,
            @NonNull ImageView deviceStatusImageViewNotConnected, @NonNull View flashView,
            @NonNull Button hangUpButton, @NonNull Button hangUpLandButton, @NonNull View lineView,
            @NonNull TextView permissionWarningTextView, @NonNull CardView permissionWarningView,
            @NonNull LinearLayout permissionsWarningLayout, @NonNull Button pushToTalkButton,
            @NonNull Button pushToTalkLandButton, @NonNull Button pushToTalkLandOuterCircleButton,
            @NonNull Button pushToTalkOuterCircleButton, @NonNull RelativeLayout rootLayout,
            @NonNull View streamFinishedView, @NonNull SurfaceView videoLayout,
            @NonNull ImageView warningImageView) {
        this.rootView = rootView;
        this.activityIndicatorLayout = activityIndicatorLayout;
        this.callButtonsLandLayout = callButtonsLandLayout;
        this.callButtonsLayout = callButtonsLayout;
        this.callStatusTextView = callStatusTextView;
        this.deviceInfoLayout = deviceInfoLayout;
        this.deviceLayout = deviceLayout;
        this.deviceNameTextView = deviceNameTextView;
        this.deviceStatusImageViewConnected = deviceStatusImageViewConnected;
        this.deviceStatusImageViewNotConnected = deviceStatusImageViewNotConnected;
        this.flashView = flashView;
        this.hangUpButton = hangUpButton;
        this.hangUpLandButton = hangUpLandButton;
        this.lineView = lineView;
        this.permissionWarningTextView = permissionWarningTextView;
        this.permissionWarningView = permissionWarningView;
        this.permissionsWarningLayout = permissionsWarningLayout;
        this.pushToTalkButton = pushToTalkButton;
        this.pushToTalkLandButton = pushToTalkLandButton;
        this.pushToTalkLandOuterCircleButton = pushToTalkLandOuterCircleButton;
        this.pushToTalkOuterCircleButton = pushToTalkOuterCircleButton;
        this.rootLayout = rootLayout;
        this.streamFinishedView = streamFinishedView;
        this.videoLayout = videoLayout;
        this.warningImageView = warningImageView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the root handed to bind, which after inflate is the top of the inflated layout.
        return rootView;
    }

    @NonNull
    public static D3CallBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the root comes back detached and gets no layout
        // params generated from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static D3CallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attachToRoot false and attaches manually below; with a non-null
        // parent, LayoutInflater still uses it to generate layout params for the root.
        View root = inflater.inflate(R.layout.d3_call, parent, false);
        // A true attachToParent requires a non-null parent, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Lookups run on the root even when it was just added to the parent, so they find only
        // views from this layout.
        return bind(root);
    }

    @NonNull
    public static D3CallBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so the code after the labeled block knows which
        // view was missing when a break lands there.
        int id;
        // Every break out of this block skips the return and falls to the exception at the end;
        // the return inside is the only successful exit.
        missingId:
        {
            // findChildViewById searches the views below rootView, not rootView itself, and
            // returns null when no view with the id is found.
            id = R.id.activity_indicator_layout;
            RelativeLayout activityIndicatorLayout = ViewBindings.findChildViewById(rootView, id);
            if (activityIndicatorLayout == null) {
                break missingId;
            }

            // Both the portrait and the landscape button layouts are required, so the layout must
            // contain both sets of views.
            id = R.id.callButtonsLandLayout;
            LinearLayout callButtonsLandLayout = ViewBindings.findChildViewById(rootView, id);
            if (callButtonsLandLayout == null) {
                break missingId;
            }

            id = R.id.callButtonsLayout;
            LinearLayout callButtonsLayout = ViewBindings.findChildViewById(rootView, id);
            if (callButtonsLayout == null) {
                break missingId;
            }

            id = R.id.callStatusTextView;
            TextView callStatusTextView = ViewBindings.findChildViewById(rootView, id);
            if (callStatusTextView == null) {
                break missingId;
            }

            id = R.id.deviceInfoLayout;
            RelativeLayout deviceInfoLayout = ViewBindings.findChildViewById(rootView, id);
            if (deviceInfoLayout == null) {
                break missingId;
            }

            id = R.id.deviceLayout;
            LinearLayout deviceLayout = ViewBindings.findChildViewById(rootView, id);
            if (deviceLayout == null) {
                break missingId;
            }

            id = R.id.deviceNameTextView;
            TextView deviceNameTextView = ViewBindings.findChildViewById(rootView, id);
            if (deviceNameTextView == null) {
                break missingId;
            }

            id = R.id.deviceStatusImageViewConnected;
            ImageView deviceStatusImageViewConnected = ViewBindings.findChildViewById(rootView, id);
            if (deviceStatusImageViewConnected == null) {
                break missingId;
            }

            id = R.id.deviceStatusImageViewNotConnected;
            ImageView deviceStatusImageViewNotConnected = ViewBindings.findChildViewById(rootView, id);
            if (deviceStatusImageViewNotConnected == null) {
                break missingId;
            }

            id = R.id.flashView;
            View flashView = ViewBindings.findChildViewById(rootView, id);
            if (flashView == null) {
                break missingId;
            }

            // Like the layouts, the hang-up and push-to-talk buttons each exist in a portrait and
            // a landscape version, and bind requires every one of them.
            id = R.id.hangUpButton;
            Button hangUpButton = ViewBindings.findChildViewById(rootView, id);
            if (hangUpButton == null) {
                break missingId;
            }

            id = R.id.hangUpLandButton;
            Button hangUpLandButton = ViewBindings.findChildViewById(rootView, id);
            if (hangUpLandButton == null) {
                break missingId;
            }

            id = R.id.lineView;
            View lineView = ViewBindings.findChildViewById(rootView, id);
            if (lineView == null) {
                break missingId;
            }

            id = R.id.permissionWarningTextView;
            TextView permissionWarningTextView = ViewBindings.findChildViewById(rootView, id);
            if (permissionWarningTextView == null) {
                break missingId;
            }

            id = R.id.permissionWarningView;
            CardView permissionWarningView = ViewBindings.findChildViewById(rootView, id);
            if (permissionWarningView == null) {
                break missingId;
            }

            id = R.id.permissions_warning_layout;
            LinearLayout permissionsWarningLayout = ViewBindings.findChildViewById(rootView, id);
            if (permissionsWarningLayout == null) {
                break missingId;
            }

            id = R.id.pushToTalkButton;
            Button pushToTalkButton = ViewBindings.findChildViewById(rootView, id);
            if (pushToTalkButton == null) {
                break missingId;
            }

            id = R.id.pushToTalkLandButton;
            Button pushToTalkLandButton = ViewBindings.findChildViewById(rootView, id);
            if (pushToTalkLandButton == null) {
                break missingId;
            }

            id = R.id.pushToTalkLandOuterCircleButton;
            Button pushToTalkLandOuterCircleButton = ViewBindings.findChildViewById(rootView, id);
            if (pushToTalkLandOuterCircleButton == null) {
                break missingId;
            }

            id = R.id.pushToTalkOuterCircleButton;
            Button pushToTalkOuterCircleButton = ViewBindings.findChildViewById(rootView, id);
            if (pushToTalkOuterCircleButton == null) {
                break missingId;
            }

            // No lookup or null check is needed here; a root that is not a RelativeLayout throws
            // ClassCastException at this point, after the earlier lookups have already succeeded.
            RelativeLayout rootLayout = (RelativeLayout) rootView;

            id = R.id.streamFinishedView;
            View streamFinishedView = ViewBindings.findChildViewById(rootView, id);
            if (streamFinishedView == null) {
                break missingId;
            }

            id = R.id.videoLayout;
            SurfaceView videoLayout = ViewBindings.findChildViewById(rootView, id);
            if (videoLayout == null) {
                break missingId;
            }

            // This resource id is written in snake case while the field is camel case; only the id
            // must match the layout.
            id = R.id.warning_image_view;
            ImageView warningImageView = ViewBindings.findChildViewById(rootView, id);
            if (warningImageView == null) {
                break missingId;
            }

            // Reached only when all twenty-three lookups returned a view; the root is cast again
            // for the rootView field, so it and rootLayout are the same instance.
            return new D3CallBinding((RelativeLayout) rootView, activityIndicatorLayout,
                    callButtonsLandLayout, callButtonsLayout, callStatusTextView, deviceInfoLayout,
                    deviceLayout, deviceNameTextView, deviceStatusImageViewConnected,
                    deviceStatusImageViewNotConnected, flashView, hangUpButton, hangUpLandButton,
                    lineView, permissionWarningTextView, permissionWarningView,
                    permissionsWarningLayout, pushToTalkButton, pushToTalkLandButton,
                    pushToTalkLandOuterCircleButton, pushToTalkOuterCircleButton, rootLayout,
                    streamFinishedView, videoLayout, warningImageView);
        }
        // Turns the numeric id into a readable resource name. For example, if the
        // callButtonsLayout lookup returned null, id still holds R.id.callButtonsLayout, and the
        // message names that entry rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // Raised instead of returning a partial binding, so callers never receive an instance with
        // a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
