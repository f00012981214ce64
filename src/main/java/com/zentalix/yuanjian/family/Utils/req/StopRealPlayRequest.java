/*
 * No fields of its own; the request type alone asks for live play to stop.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class StopRealPlayRequest extends BaseRequest {
}
