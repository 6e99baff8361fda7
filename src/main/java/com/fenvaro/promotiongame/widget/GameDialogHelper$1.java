/*
 * Binds a dialog's content view so that it hosts a WebView supplied by the caller. The WebView is
 * detached from any earlier parent, placed full-size in the dialog's web container and pointed at
 * a fixed game page. Both buttons share one click handler, which empties the container, calls
 * a(false, false) on the dialog and then passes the clicked id to the listener, which may be null.
 */
package com.fenvaro.promotiongame.widget;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;

import app.video.player.core.dialog.listener.OnGameDialogClickListener;

import lib.shared.promotion.PromotionGameIds;

import net.fenvaro.android.xmlparser.widget.dialog.CommonDialog;

public final class GameDialogHelper$1 extends CommonDialog.DialogViewBinder {
    public final OnGameDialogClickListener val$listener;
    public final WebView val$webView;

    public GameDialogHelper$1(WebView webView, OnGameDialogClickListener gameListener) {
        this.val$webView = webView;
        this.val$listener = gameListener;
    }

    @Override
    public void bindView(final CommonDialog dialog, View view) {
        final FrameLayout web = (FrameLayout) view.findViewById(PromotionGameIds.layout_web_view);
        final AppCompatButton exit = (AppCompatButton) view.findViewById(PromotionGameIds.btn_exit);
        final AppCompatButton play = (AppCompatButton) view.findViewById(PromotionGameIds.btn_keep_playing);
        // The WebView is reused across dialogs, and a view that still has a parent cannot be added
        // again (addView throws IllegalStateException), so every view of the old parent is cleared
        // first.
        if (this.val$webView.getParent() != null) {
            ((ViewGroup) this.val$webView.getParent()).removeAllViews();
        }
        web.removeAllViews();
        // -1, -1 is MATCH_PARENT for width and height, so the page fills the container.
        web.addView(this.val$webView, new FrameLayout.LayoutParams(-1, -1));
        WebView webView = this.val$webView;
        webView.loadUrl("http://play.example/h5game/mini/v1/index.html");
        final OnGameDialogClickListener listener = this.val$listener;
        View.OnClickListener onClickListener = clickedView -> {
            if (clickedView.getId() == PromotionGameIds.btn_exit) {
                // Emptying the container frees the WebView from this dialog, so a later bind can
                // attach it again.
                web.removeAllViews();
                dialog.a(false, false);
                if (listener != null) {
                    listener.onButtonClick(clickedView.getId());
                }
            } else if (clickedView.getId() == PromotionGameIds.btn_keep_playing) {
                web.removeAllViews();
                dialog.a(false, false);
                if (listener != null) {
                    listener.onButtonClick(clickedView.getId());
                }
            }
        };
        exit.setOnClickListener(onClickListener);
        play.setOnClickListener(onClickListener);
    }
}
