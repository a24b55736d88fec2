/*
 * Drives the session manager against the backend replacement from BackendTestBase, each request
 * queued and awaited through an Answer that doubles as the request's error listener. The helpers
 * pack callback arguments into arrays, so a test can read them after the wait returns. The tests
 * cover a register, logout, login, validate and logout cycle, refusal of a wrong password, and an
 * unpaid account whose plan list loads but whose purchase fails and leaves it unsubscribed.
 */
package base.com.bravinex.herotalkies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import base.com.bravinex.herotalkies.model.User;

/** Sign-up, sign-in, session and billing as the login, splash and plan screens call the session manager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountRequestsTest extends BackendTestBase {

    /**
     * Uses sendExpectingAny, so a refused login comes back in answer.error instead of failing the
     * test; value holds the user, the subscribed flag and the expired flag in that order.
     */
    private Answer<Object[]> login(String email, String password) {
        final Answer<Object[]> answer = new Answer<>();
        return sendExpectingAny(sdk.sessionManager.login(activity, email, password, "device-token", new Callbacks.UserFlagsCallback() {
            @Override
            public void onResult(User user, boolean subscribed, boolean expired) {
                answer.set(new Object[] {user, subscribed, expired});
            }
        }, answer), answer);
    }

    /**
     * Uses send, so any logout error fails the test; the callback answers false to both shouldStop
     * and shouldRetry.
     */
    private void logout() {
        final Answer<Boolean> answer = new Answer<>();
        send(sdk.sessionManager.logout(new Callbacks.StatusCallback2() {
            @Override
            public void onComplete() {
                answer.set(true);
            }

            @Override
            public boolean shouldStop() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }
        }, answer), answer);
    }

    /** (subscribed, valid) of the splash screen's subscription check. */
    private boolean[] subscription() {
        final Answer<boolean[]> answer = new Answer<>();
        // Returns {active, valid}; send fails the test on an error, so a failed check never
        // returns here.
        return send(sdk.sessionManager.checkSubscription(new Callbacks.BooleanPairCallback() {
            @Override
            public void onResult(boolean active, boolean valid) {
                answer.set(new boolean[] {active, valid});
            }
        }, answer), answer);
    }

    @Test
    public void registerThenLogInValidateTheSessionAndLogOut() {
        User registered = register("ann@example.com", "Ann", "secret99");
        assertEquals("Ann", registered.name);
        // register leaves the account signed in, so logging out first makes the later login create
        // a new session.
        logout();
        assertFalse(HerotalkiesSdk.isLoggedIn());

        Answer<Object[]> in = login("ann@example.com", "secret99");
        assertNull(in.error);
        User user = (User) in.value[0];
        assertEquals("ann@example.com", user.email);
        // Index 1 is the subscribed flag, which is false for a freshly registered account.
        assertEquals(Boolean.FALSE, in.value[1]);
        assertTrue(HerotalkiesSdk.isLoggedIn());
        // Compares the token from registration with the one from this login.
        assertFalse("a new session, a new token", user.authToken.equals(registered.authToken));

        final Answer<boolean[]> valid = new Answer<>();
        send(sdk.sessionManager.validateSession(new Callbacks.BooleanPairCallback() {
            @Override
            public void onResult(boolean active, boolean isValid) {
                valid.set(new boolean[] {active, isValid});
            }
        }, valid), valid);
        // Only the second value, the session's validity, is asserted.
        assertTrue(valid.value[1]);

        logout();
        assertNull(HerotalkiesSdk.getCurrentUser());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        register("bob@example.com", "Bob", "secret99");
        logout();
        // The password differs from the registered one in its last character only.
        Answer<Object[]> in = login("bob@example.com", "secret98");
        assertNotNull(in.error);
        assertEquals("Invalid e-mail or password", in.error.getDefaultMessage());
        assertFalse(HerotalkiesSdk.isLoggedIn());
    }

    @Test
    public void theSubscriptionCheckAnswersUnpaidAndAPurchaseIsDeclined() {
        register("cai@example.com", "Cai", "secret99");
        boolean[] status = subscription();
        assertTrue("valid session", status[1]);
        assertFalse("no subscription", status[0]);

        final Answer<float[]> prices = new Answer<>();
        send(sdk.sessionManager.requestPlans(new Callbacks.FloatCallback() {
            @Override
            public void onResult(float basic, float standard, float family, String currency) {
                prices.set(new float[] {basic, standard, family});
            }
        }, prices), prices);
        // Only the standard plan price, the second array entry, is checked.
        assertEquals(199f, prices.value[1], 0.001f);

        final Answer<String> bought = new Answer<>();
        // sendExpectingAny is needed because the backend replacement answers the purchase with an
        // error, which the next lines assert.
        sendExpectingAny(sdk.sessionManager.purchasePlan("basic-monthly", new Callbacks.StringCallback2() {
            @Override
            public void onResult(String message) {
                bought.set(message);
            }
        }, bought), bought);
        assertNotNull("the purchase is declined", bought.error);
        assertEquals("The payment was declined", bought.error.getDefaultMessage());
        // After the decline the subscription check still reports unsubscribed, and the current
        // user held by the SDK is not premium.
        assertFalse(subscription()[0]);
        assertFalse(HerotalkiesSdk.getCurrentUser().premium);
    }
}
