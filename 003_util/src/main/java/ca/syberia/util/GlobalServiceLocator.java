package ca.syberia.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/**
 * A class that represents the globally accessible ServiceLocator for the Application class.
 * This is here because it makes access to the global ServiceLocator easier for clients,
 * however if similar functionality is desired but a global is not desired you can just
 * use LocalServiceLocator to give new instances of services, and pass it on to any
 * classes that may require access to services.
 */
public class GlobalServiceLocator {

    private static final String CLASSNAME = "GlobalServiceLocator";

    /** The global service locator. */
    private static volatile ServiceLocator s_serviceLocator;

    /** Initialization step to do initialization that happens at system startup. */
    private static ServiceInitializationStep s_initialInitialization = new ServiceInitialInitialization();

    /** Initialization step to do initialization that happens after the system is started. */
    private static ServiceInitializationStep s_initializationAfterSystemStartup =
        new ServiceInitializationAfterStartupComplete();

    /**
     * No instantiation.
     */
    private GlobalServiceLocator() {
    }

    /**
     * Gets the global ServiceLocator.
     * @return The global ServiceLocator.
     */
    public static ServiceLocator getServiceLocator() {
        return s_serviceLocator;
    }

    /**
     * Sets the global ServiceLocator.
     * @param locator The new global ServiceLocator.
     */
    public static void setServiceLocator(final ServiceLocator locator) {
        // Both steps are marked incomplete before the swap, so services registered afterwards are
        // queued again until initServices() runs instead of being initialized at once.
        s_initialInitialization.clearCompleteFlag();
        s_initializationAfterSystemStartup.clearCompleteFlag();
        s_serviceLocator = locator;
    }

    /**
     * Registers the service for initialization. If the initial initialization
     * has not been completed yet, the service is queued until initServices() is
     * invoked; otherwise it is initialized immediately and then either queued for
     * or given its post-startup initialization in the same way.
     *
     * @param service The service to initialize.
     */
    public static void registerServiceForInit(final Service service) {
        // The post-startup step sees a service here only after its init() has run. A deferred
        // service reaches that step later through initServices(), so init() always comes before
        // initAfterSystemStartupComplete().
        final boolean initialized = s_initialInitialization.initializeOrDeferUponRegistration(service);
        if (initialized) {
            s_initializationAfterSystemStartup.initializeOrDeferUponRegistration(service);
        }
    }

    /**
     * Clears any services that may yet be initialized. This is useful if you are
     * changing the global ServiceLocator and have services that may be in the
     * process of being initialized, which for some reason shouldn't be.
     */
    public static void clearServicesForInit() {
        s_initialInitialization.clearServicesToInitialize();
    }

    /**
     * Clears any services that may yet be initialized after system startup. This
     * is useful if you are changing the global ServiceLocator and have services
     * that may be in the process of being initialized, which for some reason
     * shouldn't be.
     */
    public static void clearServicesForInitAfterSystemStartup() {
        s_initializationAfterSystemStartup.clearServicesToInitialize();
    }

    /**
     * Initializes any services that have been requested to be initialized by the
     * time this method is invoked.
     */
    public static int initServices() {
        // This marks the first step complete, so any service registered during or after this call
        // is initialized immediately rather than queued.
        final Collection<Service> servicesInitialized = s_initialInitialization.completeInitializations();
        final int numServicesInitialized = servicesInitialized.size();

        // Since any objects initialized already indicate they want to be initialized
        // after the system has started, queue them for that task.
        s_initializationAfterSystemStartup.initializeOrDeferAfterRegistration(servicesInitialized);

        return numServicesInitialized;
    }

    /**
     * Initializes any services that need to be initialized after the system
     * startup is complete.
     */
    public static int initServicesAfterSystemStartup() {
        final Collection<Service> servicesInitialized =
            s_initializationAfterSystemStartup.completeInitializations();
        return servicesInitialized.size();
    }

    /**
     * Retrieves all the Service objects available in the global ServiceLocator by looking
     * for Service objects returned by methods that fulfill the following criteria:
     * <ul>
     *     <li>the return type is a subclass (or the same class) of Service</li>
     *     <li>the method takes no parameters</li>
     *     <li>the method name begins with get</li>
     * </ul>
     * @return All the Service objects available in the global ServiceLocator.
     */
    @SuppressWarnings({ "unchecked" })
    public static synchronized Collection<Service> getAllServices() {

        // The volatile field is read once, so the null check and the reflection both use the same
        // locator even if setServiceLocator runs concurrently.
        final ServiceLocator locator = getServiceLocator();
        if (locator == null) {
            return Collections.emptyList();
        }
        final Class<? extends ServiceLocator> cls = locator.getClass();
        // getMethods returns only public methods, including inherited ones. getClass() returns
        // Class, not a Service, so it never matches.
        final Method[] methods = cls.getMethods();

        final Collection<Service> result = new LinkedList<Service>();

        for (Method method : methods) {

            if ((method.getParameterTypes().length == 0) &&
                (method.getName().startsWith(GETTER_PREFIX)) &&
                (Service.class.isAssignableFrom(method.getReturnType()))
                ) {
                try {
                    // Every matching getter is invoked, so whatever work a getter does happens
                    // here. A null return is added to the result as null.
                    final Service s = (Service)method.invoke(locator, (Object[])null);
                    result.add(s);
                }
                catch (final Exception e) {
                    // A getter that throws is skipped after its trace is printed, and the
                    // remaining getters are still collected.
                    e.printStackTrace();
                }
            }
        }

        return result;

    }

    /**
     * Retrieves all the Service objects of a particluar type available in the global ServiceLocator.
     * @param type The return type of the getter.
     * @return All the Service objects of type <i>type</i> available in the global ServiceLocator.
     */
    public static <S extends Service> Collection<S> getAllServicesOfType(final Class<S> type) {

        final Collection<Service> services = getAllServices();

        final Collection<S> t = new LinkedList<S>();
        if (services.size() > 0) {
            for(Service service : services) {
                // isInstance is false for null, so null entries from getAllServices are dropped
                // here.
                if (type.isInstance(service)) {
                    // The unchecked cast holds because isInstance has just confirmed the type.
                    t.add((S)service);
                }
            }
        }

        return t;

    }

    /**
     * One phase of initialization. Until completeInitializations() runs, services are queued;
     * after that, each one is run immediately. The subclass decides what running means.
     */
    private static abstract class ServiceInitializationStep {
        private Collection<Service> m_servicesToInitialize = null;
        private boolean m_isComplete = false;
        private final String m_messageForInitializationUponRegistration;
        private final String m_messageForDeferredInitialization;

        ServiceInitializationStep(
            final String messageForInitializationUponRegistration,
            final String messageForDeferredInitialization) {
            m_messageForInitializationUponRegistration = messageForInitializationUponRegistration;
            m_messageForDeferredInitialization = messageForDeferredInitialization;
        }

        /**
         * Clears the flag that indicates whether the initialization step is complete.
         */
        synchronized void clearCompleteFlag() {
            m_isComplete = false;
        }

        /**
         * Clears the list of services to initialize.
         */
        synchronized void clearServicesToInitialize() {
            m_servicesToInitialize = null;
        }

        /**
         * If the init step hasn't been complete, add the service to the initialize list.
         * Otherwise, initialize the service immediately.
         * @param service The service to be initialized.
         * @return true if the service was initialized, false if it was deferred.
         */
        boolean initializeOrDeferUponRegistration(final Service service) {
            // Only the completion check and the queueing are under the lock. doInitialization runs
            // outside it, so a slow init does not block other registrations.
            synchronized (this) {
                if (!m_isComplete) {
                    if (m_servicesToInitialize == null) {
                        m_servicesToInitialize = new ArrayList<Service>();
                    }
                    m_servicesToInitialize.add(service);
                    return false;
                }
            }
            // The check avoids building the message string when verbose logging is off.
            if (Log.isVerbose()) {
                Log.verbose(CLASSNAME, 20,
                    m_messageForInitializationUponRegistration + service.getServiceName() +
                        " upon registration");
            }
            doInitialization(service);
            return true;
        }

        /**
         * Add a Collection of Services to initialize. Either add them to the m_servicesToInit
         * collection if initializations haven't been completed, or initialize them if
         * they have.
         * @param services Collection of Services to initialize
         */
        void initializeOrDeferAfterRegistration(final Collection<Service> services) {
            // Services are appended even when the step is already complete.
            // completeInitializations then drains the whole queue, including anything queued
            // earlier.
            synchronized (this) {
                if (m_servicesToInitialize == null) {
                    m_servicesToInitialize = new ArrayList<Service>();
                }

                // Move any objects from the other collection into this one.
                m_servicesToInitialize.addAll(services);

                if (!m_isComplete) {
                    return;
                }
            }

            completeInitializations();
        }

        /**
         * Initializes the Services in the m_servicesToInit collection.
         * @return The Collection of services that got initialized
         */
        Collection<Service> completeInitializations() {
            Collection<Service> servicesToInit = Collections.<Service>emptyList();

            synchronized (this) {
                // The flag is set under the same lock that guards queueing. A concurrent
                // registration therefore either lands in this batch or is initialized immediately,
                // and is never left stranded in the queue.
                m_isComplete = true;
                if (m_servicesToInitialize != null) {
                    // The queue is copied and reset under the lock, so the loop below runs
                    // unlocked and later additions go to a fresh list.
                    servicesToInit = new ArrayList<Service>(m_servicesToInitialize);
                    clearServicesToInitialize();
                }
            }

            for (final Service service : servicesToInit) {
                try {
                    Log.verbose(CLASSNAME, 1,
                        "Initializing" + m_messageForDeferredInitialization + ": " +
                            service.getServiceName());

                    doInitialization(service);

                    Log.verbose(CLASSNAME, 2,
                        service.getServiceName() + " initialization" +
                            m_messageForDeferredInitialization + " complete");
                } catch (final RuntimeException e) {
                    Log.warning(CLASSNAME, 3,
                        "Failed to initialize " + (service == null ? null : service.getServiceName()) +
                            m_messageForDeferredInitialization, e);
                }
            }

            // An empty list is returned when nothing was queued.
            return servicesToInit;

        }

        abstract void doInitialization(final Service service);
    }

    private static class ServiceInitialInitialization extends ServiceInitializationStep {

        public ServiceInitialInitialization(
        ) {
            super("Initializing ", "");
        }

        @Override
        void doInitialization(final Service service) {
            service.init();
        }
    }

    private static class ServiceInitializationAfterStartupComplete extends ServiceInitializationStep {

        public ServiceInitializationAfterStartupComplete(
        ) {
            super("Invoking post-startup initialization for ",
                " after system startup");
        }

        @Override
        void doInitialization(final Service service) {
            service.initAfterSystemStartupComplete();
        }
    }

    private static final String GETTER_PREFIX = "get";

}
