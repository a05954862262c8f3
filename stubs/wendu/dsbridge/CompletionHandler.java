/*
 * Stand-in for DSBridge's CompletionHandler (DSBridge is served by no registry here):
 * how an asynchronous bridge method answers the page.
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
