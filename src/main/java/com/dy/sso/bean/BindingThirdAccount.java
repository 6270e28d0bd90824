/*
 * Plain bean pairing a third-party account type string with whether that account is bound; the
 * flag's accessors are isBinding and setBinding.
 */
package com.dy.sso.bean;

public class BindingThirdAccount {

    private String thirdAccountType;
    private boolean isBinding;

    public String getThirdAccountType() {
        return thirdAccountType;
    }

    public void setThirdAccountType(String thirdAccountType) {
        this.thirdAccountType = thirdAccountType;
    }

    public boolean isBinding() {
        return isBinding;
    }

    public void setBinding(boolean binding) {
        isBinding = binding;
    }
}
