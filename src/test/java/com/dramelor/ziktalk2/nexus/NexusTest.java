/*
 * Drives the app's network layer end to end against the StubServer. Login fetches the account's
 * salt, then sends the bcrypt of the password's SHA-256. Registration sends its data and photo in
 * one upload, the balance call goes through the newer API, and a downed server exercises the
 * failure path. Every call answers through a listener, so each test stores the reply in an
 * AtomicReference and pumps the main looper with TestServer.waitFor until it is set.
 */
package com.dramelor.ziktalk2.nexus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.data.LoginPacket;
import com.dramelor.ziktalk2.data.RegisterDataPromise;
import com.dramelor.ziktalk2.data.StringPacket;
import com.dramelor.ziktalk2.data.newapi.UserBalanceResponseDto;
import com.dramelor.ziktalk2.data.response.UserProfileTicketResponse;
import com.dramelor.ziktalk2.global.GlobalLogin;
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress;
import com.dramelor.ziktalk2.stub.server.Store;
import com.dramelor.ziktalk2.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;

/** Requests and replies through NexusAddress, Nexus and NexusNew against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NexusTest {
    /**
     * Calling get() for each test instance also clears the down flag and logs G out before each
     * test.
     */
    private final StubServer server = TestServer.get();

    /** Salt first, then the bcrypt of the password's SHA-256 with it, as LoginActivity sends. */
    private static UserProfileTicketResponse login(String email, String password) {
        AtomicReference<UserProfileTicketResponse> reply = new AtomicReference<>();
        // The nesting fixes the order: the login packet can only be built once the salt reply has
        // arrived. reply is set only by the success path, so a failure surfaces as waitFor's
        // timeout.
        NexusAddress.getStringResponse(new StringPacket(email), salt -> NexusAddress.login(
                new LoginPacket(email, GlobalLogin.INSTANCE.bcryptHash(GlobalLogin.INSTANCE.sha256Hash(password), salt.getValue())),
                reply::set, null), null);
        TestServer.waitFor(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void loginWithTheRightPasswordGetsATicketAndWithAWrongOneError1() {
        String email = TestServer.unique("nexus") + "@example.com";
        server.store.createAccount(email, "secret12", "Kim");
        UserProfileTicketResponse ok = login(email, "secret12");
        assertEquals(0, ok.getError());
        assertEquals(email, ok.getProfile().email);
        // The returned ticket is one the store issued, so later calls made with it are recognised.
        assertTrue(server.store.tickets.containsKey(ok.getTicket()));
        // A wrong password still gets a normal reply, carrying error 1, not a failure.
        assertEquals(1, login(email, "secret13").getError());
    }

    @Test
    public void registrationGoesUpAsOneBinaryUploadWithItsPhoto() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3, 4});
        // The client makes its own salt and sends it with the hash, so a later login can fetch
        // that salt and rebuild the same hash.
        String salt = org.mindrot.jbcrypt.BCrypt.gensalt();
        RegisterDataPromise promise = RegisterDataPromise.Companion.newInstance();
        promise.setRegisterType("email");
        promise.setEmail(TestServer.unique("reg") + "@example.com");
        promise.setName("Lee");
        promise.setSalt(salt);
        promise.setPassword(GlobalLogin.INSTANCE.bcryptHash(GlobalLogin.INSTANCE.sha256Hash("pass1234"), salt));
        promise.setDeviceId(TestServer.unique("device"));
        promise.setProfileImagePath(photo.getPath());
        AtomicReference<UserProfileTicketResponse> reply = new AtomicReference<>();
        Nexus.INSTANCE.register(RuntimeEnvironment.getApplication(), promise, reply::set, null);
        TestServer.waitFor(() -> reply.get() != null);

        assertEquals(0, reply.get().getError());
        Store.Account account = server.store.byEmail(promise.getEmail());
        // The photo arrived if the stored profile gained a profileImg entry.
        assertNotNull(account.profile.get("profileImg"));
        // Logging in with the plain password proves the stored salt and hash agree with what was
        // registered.
        assertEquals(0, login(promise.getEmail(), "pass1234").getError());
    }

    @Test
    public void balanceComesFromTheNewApiWithTheSessionsIdAndTicket() {
        String email = TestServer.unique("balance") + "@example.com";
        server.store.createAccount(email, "secret12", "Park").setBalance(42.5);
        UserProfileTicketResponse session = login(email, "secret12");
        AtomicReference<UserBalanceResponseDto> reply = new AtomicReference<>();
        // The id and ticket come from the login reply, as an app session would hold them.
        Nexus.INSTANCE.balanceApiCall(session.getProfile().id, session.getTicket(), reply::set, null);
        TestServer.waitFor(() -> reply.get() != null);
        // The balance is a double, so it is compared with a tolerance of 0.001.
        assertEquals(42.5, reply.get().getBalance(), 0.001);
    }

    @Test
    public void aServerThatIsDownReachesTheFailureListenerAfterTheRetry() {
        // With down set, requests end in HTTP 504. The flag is cleared after the wait, and get()
        // clears it again for the next test.
        server.down = true;
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // The success listener throws, so any reply fails the test.
        NexusAddress.login(new LoginPacket("a@example.com", "x"), r -> { throw new AssertionError("no reply expected"); }, failure::set);
        TestServer.waitFor(() -> failure.get() != null);
        server.down = false;
        // The failure arrives as Retrofit's HttpException carrying the status code.
        assertEquals(504, ((HttpException) failure.get()).code());
    }
}
