/*
 * Failure reasons; each ordinal selects an error message and code.
 */
package sdk.pay;

/** Why a payment failed. PayUtil.reportError takes the ordinal. */
enum PayExceptionType {
    /**
     * Constant order fixes the codes: this first one reports E001.
     */
    GET_PAY_METHOD_FAILED,
    DECRYPT_EXCEPTION,
    RETURN_ERROR_DATA,
    SERVER_CONNECTION_EXCEPTION
}
