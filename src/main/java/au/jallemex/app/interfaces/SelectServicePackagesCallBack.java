package au.jallemex.app.interfaces;

import au.jallemex.app.api.respone.ServicePackage;

/** The service package the customer chose. */
public interface SelectServicePackagesCallBack {
    void onSuccess(ServicePackage servicePackage);
}
