/*
 * No fields of its own; the request type alone asks for recorded play to stop.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class StopVodPlayRequest extends BaseRequest {
}
