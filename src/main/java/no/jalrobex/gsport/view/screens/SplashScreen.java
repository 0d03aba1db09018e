/*
 * Startup screen that runs one background task before anything else. The task syncs redeemed
 * coupons and, when a user is stored, fetches that user's stores and coupons from the web service
 * into the database. It then opens the home screen and closes itself. Pressing back sets a flag
 * that both the background step and the completion step check, so a cancelled launch neither
 * starts the work nor opens the home screen.
 */
package no.jalrobex.gsport.view.screens;

import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.logic.GSportApplication;
import no.jalrobex.gsport.logic.coupons.CouponsLogic;
import no.jalrobex.gsport.logic.coupons.GDealsCouponsTaskLoader;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.logic.tasks.ErrorHandlingTask;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.view.screens.base.ActivityBase;

/**
 * The very first screen displayed when app is launched. It :<br />
 * - performs a redemption sync<br/>
 * - loads the user's coupons<br/>
 */
public class SplashScreen extends ActivityBase {

    /**
     * Written on the UI thread by onBackPressed, and read by the task before its background work
     * and again when it ends.
     */
    private boolean mIsCanceled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideTopBar();
        setContentView(R.layout.splash_screen);

        TypefaceUtils.setTypefaces(this);

        new AppLoadingTask().exec();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        mIsCanceled = true;
    }

    private class AppLoadingTask extends ErrorHandlingTask {

        /**
         * Left null when no user is stored, and in that case passed as null to setPushStores.
         */
        private List<Store> mUserStores;

        public AppLoadingTask() {
            super(SplashScreen.this, true);
        }

        @Override
        protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
            // check cancelling
            if (mIsCanceled) {
                // Checked only once here. A back press after this point lets the work finish, but
                // onTaskEnded then skips navigation.
                return;
            }

            // sync redeemed coupons
            CouponsLogic.syncRedeemedCoupons(getDbHelperInThread());

            // load user's coupons cache
            User user = Preferences.get().getUser();
            if (user != null) {
                // Stores are read first because the coupon request is built from them.
                mUserStores = DAO.getInstance().getUserStores(user, getDbHelperInThread());

                GDealsCouponsTaskLoader gDealsLoader = new GDealsCouponsTaskLoader(false);
                List<Coupon> coupons = gDealsLoader.loadCouponsFromWS(user, mUserStores);
                // Writes the fetched coupons for the regular and welcome types into the database.
                DAO.getInstance().updateCoupons(getDbHelperInThread(), coupons, false, Coupon.CouponType.REGULAR, Coupon.CouponType.WELCOME);
            }
        }

        @Override
        protected void onTaskEnded() {
            super.onTaskEnded();

            // check cancelling
            if (mIsCanceled) {
                return;
            }

            // correctly set pushed stores
            GSportApplication.setPushStores(mUserStores);

            // launch next screen
            startActivityFadeIn(new Intent(SplashScreen.this, HomeScreen.class));
            // Finishing removes the splash from the back stack, so pressing back from the home
            // screen does not return here.
            finish();
        }
    }

}
