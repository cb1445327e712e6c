/*
 * Callback that receives each reported error as an ErrorObject.
 */
package ch.leica.sdk.Listeners;

import ch.leica.sdk.ErrorHandling.ErrorObject;

public interface ErrorListener {
    void onError(ErrorObject errorObject);
}
