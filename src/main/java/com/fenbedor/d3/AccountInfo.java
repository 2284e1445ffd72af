/*
 * Account values set by setAWSInfo; accountId holds the integer argument as text, both passed to
 * the call fragment.
 */
package com.fenbedor.d3;

/**
 * Account data
 */
class AccountInfo {
	public String appEnv;
	public String accountId;
}
