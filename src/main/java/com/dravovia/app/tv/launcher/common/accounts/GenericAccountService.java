/*
 * Runs a bound service whose binder belongs to an authenticator that never creates or checks
 * credentials, and builds the one local sync account the sync adapters use. The system calls
 * onCreate before onBind, so the authenticator always exists by the time its binder is handed out.
 * GetAccount needs no service instance and can be called from anywhere. Each account it returns
 * has the fixed name, so accounts of the same type differ only if the type string differs.
 */
package com.dravovia.app.tv.launcher.common.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The account authenticator the sync framework needs: the sync adapters run on one local account,
 * which has no password and no server behind it.
 */
public class GenericAccountService extends Service {
    /**
     * Fixed name shared by every account GetAccount builds; android.accounts.Account compares by
     * name and type, so changing this makes the framework see a different account.
     */
    public static final String ACCOUNT_NAME = "PlayHub";

    /**
     * Set in onCreate and read in onBind; the service lifecycle runs onCreate first, so onBind
     * never finds it null.
     */
    private Authenticator mAuthenticator;

    /**
     * The sync account of the given type. Every call gives an equal account.
     */
    public static Account GetAccount(String accountType) {
        return new Account(ACCOUNT_NAME, accountType);
    }

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The AccountManager talks to the authenticator through this binder, so each bind reaches
        // the same authenticator instance.
        return mAuthenticator.getIBinder();
    }

    /**
     * The local account has nothing to authenticate, so every request is unsupported.
     */
    public class Authenticator extends AbstractAccountAuthenticator {
        /**
         * The context is only handed to the framework base class; this authenticator keeps no
         * state of its own.
         */
        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                String authTokenType, String[] requiredFeatures, Bundle options)
                throws NetworkErrorException {
            // Unlike the throwing methods, addAccount and confirmCredentials return null, so those
            // two requests end without a result bundle instead of an exception.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                Bundle options) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                String authTokenType, Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                String authTokenType, Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                String[] features) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }
    }
}
