package app.payment.model;

/**
 * The service a payment is for: its id and name, and an optional description.
 */
public class ServiceInfo {

    private final String serviceId;
    private final String name;
    private final String description;

    public ServiceInfo(String serviceId, String name, String description) {
        this.serviceId = serviceId;
        this.name = name;
        this.description = description;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
