/*
 * Declares no fields of its own; the class itself marks the request to stop cloud playback.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class StopCloudVodRequest extends BaseRequest {
}
