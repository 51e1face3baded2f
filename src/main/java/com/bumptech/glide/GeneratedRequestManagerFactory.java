/*
 * Glide asks this factory for each request manager it creates and gets a GlideRequests built from
 * the same four arguments.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.zendavel.qmediatv.AppShareData.GlideRequests;

/**
 * Generated-glue counterpart of GeneratedAppGlideModuleImpl: every request manager Glide creates
 * is a GlideRequests, which GlideApp.with relies on.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        // Each call returns a new GlideRequests; nothing here caches it.
        return new GlideRequests(glide, lifecycle, treeNode, context);
    }
}
