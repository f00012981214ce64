/*
 * Carries no fields of its own, only BaseRequest's dialog and callback.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class LogoutRequest extends BaseRequest {
}
