package com.zendavel.qmediatv.AppShareData;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type GlideRequests keeps as its default options.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
