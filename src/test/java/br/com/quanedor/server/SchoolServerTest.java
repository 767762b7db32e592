/*
 * Tests call the user and class services directly against the test server, without any screen.
 * Every success and error callback appends to one shared results list. next() waits for, and
 * returns, the first entry that arrives after it is called, so each call must be followed by its
 * own check before the next call.
 */
package br.com.quanedor.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import br.com.quanedor.AppTestSupport;
import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.model.ClassStudent;
import br.com.quanedor.model.User;
import br.com.quanedor.services.impl.ClassStudentServiceImpl;
import br.com.quanedor.services.impl.UserServiceImpl;

import com.android.volley.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchoolServerTest extends AppTestSupport {

    /**
     * Successes and exceptions go into this one list in arrival order, and a test tells them apart
     * only by casting the entry it expects.
     */
    private final List<Object> results = new ArrayList<>();

    private final ResponseError error = new ResponseError() {
        @Override
        public void onExceptionResponse(Exception ex) {
            results.add(ex);
        }
    };

    /**
     * The method is generic so the same appending listener serves User, list and String responses.
     */
    private <T> Response.Listener<T> ok() {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                results.add(response);
            }
        };
    }

    /**
     * For example, with two entries already logged, size is 2; the wait ends once a third arrives,
     * and results.get(2) is returned. Entries logged before the call are never returned.
     */
    private Object next() throws Exception {
        final int size = results.size();
        waitUntil(() -> results.size() > size);
        return results.get(size);
    }

    @Test
    public void tokenWorksUntilLogoffThenTheSessionHasExpired() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserServiceImpl users = new UserServiceImpl(context);
        User credentials = new User();
        credentials.setLogin("maria");
        credentials.setPassword("maria123");
        users.retrieveLogin(this.<User>ok(), error, credentials);
        assertEquals("maria@escolateste.example", ((User) next()).getEmail());
        // The wait covers the cache being written after the login callback, and the cached user
        // then supplies the token for the class request.
        waitUntil(() -> CacheManager.getInstance(context).retrieveUserFromCache() != null);
        User cached = CacheManager.getInstance(context).retrieveUserFromCache();

        ClassStudentServiceImpl classes = new ClassStudentServiceImpl(context);
        classes.retrieveClassStudent(this.<List<ClassStudent>>ok(), error, cached.getToken());
        assertEquals(2, ((List<?>) next()).size());

        users.requestLogoff(this.<String>ok(), error, cached);
        assertNotNull(next());
        // Using the same token again after logoff must fail with a CustomJSONException whose code
        // is 999.
        classes.retrieveClassStudent(this.<List<ClassStudent>>ok(), error, cached.getToken());
        assertEquals("999", ((CustomJSONException) next()).getErrorCode());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        User credentials = new User();
        credentials.setLogin("maria");
        credentials.setPassword("errada");
        new UserServiceImpl(RuntimeEnvironment.getApplication()).retrieveLogin(this.<User>ok(), error, credentials);
        // The failure arrives through the error callback and carries the server's message text.
        assertEquals("Login ou senha inválidos.", ((Exception) next()).getMessage());
    }
}
