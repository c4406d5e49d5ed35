/*
 * Gives Android's account system an authenticator that does nothing, so an account of the sync
 * type can exist for the sync adapters to run under. The service creates the authenticator in
 * onCreate and returns its binder from onBind. getAccount builds the fixed account named sync for
 * a given type. Account equality rests on name and type, so every call with the same type stands
 * for the same account.
 */
package sk.lorviria.sync;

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
 * Hands Android a do-nothing authenticator for the sync account type, so that the sync adapters
 * can run under an account of that type.
 */
public class GenericAccountService extends Service {

    /**
     * This name is shared by every sync account the app uses, whatever its type.
     */
    public static final String ACCOUNT_NAME = "sync";

    private Authenticator authenticator;

    /**
     * The one account of the given type that the sync adapters run under.
     */
    public static Account getAccount(String accountType) {
        // A new Account object is built on each call. Nothing is looked up in or added to
        // AccountManager here.
        return new Account(ACCOUNT_NAME, accountType);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The system calls onCreate before onBind, so onBind always finds the authenticator
        // already set.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    /**
     * The account has no credentials, so there is nothing to add, confirm or hand out.
     */
    public static class Authenticator extends AbstractAccountAuthenticator {

        public Authenticator(Context context) {
            super(context);
        }

        /**
         * This method and every other callback below return null and leave the response untouched.
         */
        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
                throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) throws NetworkErrorException {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
                throws NetworkErrorException {
            return null;
        }
    }
}
