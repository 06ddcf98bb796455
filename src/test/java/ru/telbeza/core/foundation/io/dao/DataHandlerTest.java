/*
 * Checks that a DataHandler subscribes to three topics through the messaging service and drops all
 * of them when finalize is called. The messaging and session services are JDK dynamic proxies. The
 * messaging proxy records subscribe and unsubscribe calls by their first argument, and the session
 * proxy answers every call with a map holding SESSIONID. Both are registered in a ServiceManager,
 * which is put into the context of a bare Root component that the handler is built with.
 */
package ru.telbeza.core.foundation.io.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.messaging.MessagingServiceI;
import ru.telbeza.core.communication.commonservice.session.SessionServiceI;
import ru.telbeza.core.foundation.gcomponent.GComponent;

class DataHandlerTest {

    /**
     * A GComponent with no subcomponents, data or property syncing, used here only for its
     * context.
     */
    static class Root extends GComponent {
        Root() {
            super("root", null);
        }

        @Override
        protected void registerSubComponents() {
        }

        @Override
        protected void connectComponents() {
        }

        @Override
        protected void registerData() {
        }

        @Override
        protected void updateComponentFromProperties() {
        }

        @Override
        protected void updatePropertiesFromComponent() {
        }
    }

    @Test
    void finalizingAnAsynchronousHandlerUnsubscribesItsTopics() {
        List<String> subscribed = new ArrayList<String>();
        MessagingServiceI messaging = (MessagingServiceI) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MessagingServiceI.class}, (proxy, method, args) -> {
                    // Methods are matched by name only, so every overload of subscribe or
                    // unsubscribe is recorded with its first argument cast to String.
                    if (method.getName().equals("subscribe")) {
                        subscribed.add((String) args[0]);
                    } else if (method.getName().equals("unsubscribe")) {
                        // List.remove(Object) removes one occurrence, so a topic subscribed twice
                        // would need two unsubscribes to leave the list.
                        subscribed.remove((String) args[0]);
                    }
                    return null;
                });
        Map<String, Object> sessionParameters = new HashMap<String, Object>();
        sessionParameters.put("SESSIONID", "s1");
        SessionServiceI session = (SessionServiceI) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {SessionServiceI.class}, (proxy, method, args) -> sessionParameters);
        ServiceManager services = new ServiceManager();
        services.register("MESSAGING", messaging);
        services.register("SESSION", session);
        Root root = new Root();
        root.getContext().registerInput(ServiceManager.class, services);

        DataHandler<String> handler = new DataHandler<String>(root.getContext(), new Filter<String>(String.class),
                null, false);
        // The order of subscription is checked too, since List.equals compares element by element.
        assertEquals(List.of("INSERT_DATA", "UPDATE_DATA", "DELETE_DATA"), subscribed);

        // finalize is called directly, not left to the garbage collector, so the unsubscriptions
        // happen before the next assertion.
        handler.finalize();
        assertEquals(List.of(), subscribed);
    }
}
