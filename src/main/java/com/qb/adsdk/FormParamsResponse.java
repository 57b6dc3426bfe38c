package com.qb.adsdk;

import lib.support.core.http.RequestParams;

/**
 * Request parameters that are also sent as a form: getParams gives their map.
 */
public class FormParamsResponse extends RequestParams {
}
