package ca.syberia.util;

/**
 * Contract order: init first, then initAfterSystemStartupComplete once every service has been
 * initialized.
 */
public interface Service
{
    public void init();

    /**
     * Some services may want to ensure that all services are initialized
     * before they open network connections etc
     */
    public void initAfterSystemStartupComplete();
    /**
     * @return name of this service
     */
    public String getServiceName();
}
