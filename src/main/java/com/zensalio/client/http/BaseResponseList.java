package com.zensalio.client.http;

import java.util.List;

/**
 * The reply envelope with a list as its payload.
 */
public class BaseResponseList<T> extends BaseResponse<List<T>> {
}
