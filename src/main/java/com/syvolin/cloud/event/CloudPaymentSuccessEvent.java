/*
 * Empty class with no fields or methods, so an instance carries only its type.
 */
package com.syvolin.cloud.event;

public class CloudPaymentSuccessEvent {}
