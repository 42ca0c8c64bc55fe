package org.evrania.business.main.models.request;

/**
 * Тело запроса регистрации аккаунта (RetrofitService.sendRequestRegister).
 */

public class RegisterRequest {

}
