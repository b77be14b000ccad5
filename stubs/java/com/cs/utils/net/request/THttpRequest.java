// Stand-in for the http client's request object, which the A/B test client hands to a failed
// request's callback. The app's code only names the type.
package com.cs.utils.net.request;

public class THttpRequest {
}
