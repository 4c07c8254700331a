// Stand-in for the Facebook SDK's GraphResponse (Facebook Login is a sign-in service and is not
// rebuilt; see GraphRequest): handed to a request's callback beside the answer, which the
// callback reads from its JSONObject argument.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
