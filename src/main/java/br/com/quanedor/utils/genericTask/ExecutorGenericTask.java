/*
 * Two-step callback: onExecute produces a value that onResponse later receives.
 */
package br.com.quanedor.utils.genericTask;

public interface ExecutorGenericTask<T> {

    public T onExecute();

    public void onResponse(T response);
}
