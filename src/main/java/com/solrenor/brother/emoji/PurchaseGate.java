/*
 * Decides whether the user holds a jurisdiction (access right) for a query type and drives the
 * purchase flow when they do not. checkJurisdiction can answer locally for the basic package and
 * otherwise defers to queryJurisdiction, which sends an async request, shows a progress dialog
 * while it runs, and then either reports success through the callback, opens the purchase web
 * page, or offers it through showPurchaseDialog. The callback is reached only on the granted path,
 * so callers must not wait on it for a denial or a network failure.
 */
package com.solrenor.brother.emoji;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.ApiClient;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.match.JurisdictionResponse;
import com.solrenor.brother.request.UserJurisdictionRequest;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;

/**
 * Purchase / upgrade gate check.
 */
public class PurchaseGate {

    /**
     * Receives the outcome; in the code shown it is only ever called with true.
     */
    public interface JurisdictionCallback {
        void onResult(boolean hasJurisdiction);
    }

    /**
     * Check jurisdiction with special handling for basic_package_jurisdiction.
     */
    public static void checkJurisdiction(final Context context, String queryType, final JurisdictionCallback callback) {
        // When the user preference reports 0 for the basic package, access is granted immediately
        // with no network request and no progress dialog.
        if ("basic_package_jurisdiction".equals(queryType) && UserPrefs.getIsUseBasicPackageJurisdiction(context) == 0) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        queryJurisdiction(context, queryType, false, callback);
    }

    /**
     * Query jurisdiction. If showPurchase is true, the purchase page is opened whenever the query succeeds.
     * If showPurchase is false, a dialog is shown when jurisdiction is missing and a purchase url is given.
     */
    public static void queryJurisdiction(final Context context, String queryType, boolean showPurchase, final JurisdictionCallback callback) {
        UserJurisdictionRequest request = new UserJurisdictionRequest();
        request.query_type = queryType;
        // The response is handled inside the callback, so this method returns before any result is
        // known.
        new ApiClient(context).requestAsync(request, JurisdictionResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(int logTag, Object result) {
                JurisdictionResponse response = (JurisdictionResponse) result;
                // An error_code above zero marks a successful reply; only then is
                // is_have_jurisdiction trusted, and a value of 1 grants access.
                if (response.error_code > 0 && response.is_have_jurisdiction == 1) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    // With showPurchase set, the purchase page opens even when access is already
                    // granted, right after the callback has run.
                    if (showPurchase) {
                        Intent webIntent = new Intent(context, GolfbWebViewActivity.class);
                        webIntent.putExtra("url", response.purchase_url);
                        context.startActivity(webIntent);
                    }
                } else if (response.error_code > 0) {
                    // No jurisdiction
                    if (showPurchase) {
                        Intent webIntent = new Intent(context, GolfbWebViewActivity.class);
                        webIntent.putExtra("url", response.purchase_url);
                        context.startActivity(webIntent);
                    } else if (!TextUtils.isEmpty(response.purchase_url)) {
                        showPurchaseDialog(context, response.tips, response.purchase_url);
                    }
                } else {
                    // Any reply with error_code zero or below is shown to the user as its own
                    // description, and the callback is skipped.
                    ToastUtil.showMessage(context, response.error_descr);
                }
            }

            @Override
            public void onFailure(int logTag, String msg) {
                // A transport failure only shows a toast; the callback is not invoked.
                ToastUtil.showResource(context, R.string.request_net_err);
            }

            @Override
            public void onStart() {
                // Paired with onComplete, which dismisses the dialog whatever the outcome.
                ProgressHelper.showDialog(context);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }
        });
    }

    public static void showPurchaseDialog(final Context context, String tips, final String purchaseUrl) {
        // The context is cast to BaseActivity, so callers must pass an activity of that type or
        // this throws ClassCastException.
        final ConfirmDialog confirmDialog = new ConfirmDialog((BaseActivity) context);
        confirmDialog.setTitle("提示");
        confirmDialog.setMessage(tips);
        confirmDialog.setPositiveButton("去开通", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                Intent webIntent = new Intent(context, GolfbWebViewActivity.class);
                webIntent.putExtra("url", purchaseUrl);
                context.startActivity(webIntent);
            }
        });
        confirmDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }
}
