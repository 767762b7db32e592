/*
 * Failure callback that receives the exception a service request raised.
 */
package br.com.quanedor.interfaces;

public interface ResponseError {

    void onExceptionResponse(Exception ex);
}
