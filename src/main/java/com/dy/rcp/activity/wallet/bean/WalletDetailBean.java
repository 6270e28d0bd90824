/*
 * Serializable model of a wallet-details response: a message, an int code and a DataBean holding
 * wallet amounts, a rate pair, transfer totals and configuration. Besides plain accessors, the top
 * level reads the amount limit from data.conf and checks a price against it, taking either a float
 * or a numeric string. The nested classes only store and return values and do no calculations of
 * their own.
 */
package com.dy.rcp.activity.wallet.bean;

import java.io.Serializable;

public class WalletDetailBean implements Serializable {
    private String msg;
    /**
     * Unless setCode is called, the field's Java default of 0 is what getCode returns.
     */
    private int code;
    private DataBean data;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }



    /**
     * Returns 0 when data or its conf is null, so without configuration any positive price counts
     * as over the limit.
     */
    public float getAmountLimit() {
        float amountLimit=0;
        if (data!=null){
            if (data.getConf()!=null){
                amountLimit=data.getConf().getAmountLimit();
            }
        }
        return amountLimit;
    }

    /**
     * The comparison is strict: with a limit of 500, a price of 500 returns false and 500.01
     * returns true.
     */
    public boolean isThanLimit(float price){
        float limit= getAmountLimit();
        return price>limit;
    }

    /**
     * The string is parsed with Float.valueOf; text that cannot be parsed prints a stack trace and
     * is checked as 0, so it is over the limit only if the limit is negative. A null string makes
     * Float.valueOf throw a NullPointerException, which this catch does not handle.
     */
    public boolean isThanLimit(String price){
        float p=0;
        try {
            p = Float.valueOf(price);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return isThanLimit(p);
    }

    /**
     * Any of the nested objects can be null if never set; getAmountLimit checks conf before using
     * it, but callers of the other getters must check for null themselves.
     */
    public static class DataBean implements Serializable {
        private WalletBean wallet;
        private int bind;
        private int status;
        private ReteBean rete;
        private Transfers transfers;
        private ConfBean conf;

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        public void setTransfers(Transfers transfers) {
            this.transfers = transfers;
        }

        public Transfers getTransfers() {
            return transfers;
        }

        public int getBind() {
            return bind;
        }

        public void setBind(int bind) {
            this.bind = bind;
        }

        public ConfBean getConf() {
            return conf;
        }

        public void setConf(ConfBean conf) {
            this.conf = conf;
        }

        public ReteBean getRete() {
            return rete;
        }

        public void setRete(ReteBean rete) {
            this.rete = rete;
        }

        public WalletBean getWallet() {
            return wallet;
        }

        public void setWallet(WalletBean wallet) {
            this.wallet = wallet;
        }

        /**
         * Holds the wallet's amount fields as floats, plus ownerId, a long time, status and flags;
         * nothing in this class computes one amount from another, so each value is exactly what
         * was set.
         */
        public static class WalletBean implements Serializable {
            private float notSettleMoney;
            private int ruleUpdate;
            private float allMoney;
            private String ownerId;
            private long time;
            private float balanceMoney;
            private float noSettlementMoney;
            private float viableMoney;
            private float settlementMoney;
            private float noConfirmedMoney;
            private float divide;
            private int cashFlag;

            private int status;

            public void setNotSettleMoney(float notSettleMoney) {
                this.notSettleMoney = notSettleMoney;
            }

            public float getNotSettleMoney() {
                return notSettleMoney;
            }

            public void setRuleUpdate(int ruleUpdate) {
                this.ruleUpdate = ruleUpdate;
            }

            public int getRuleUpdate() {
                return ruleUpdate;
            }

            public float getAllMoney() {
                return allMoney;
            }

            public void setAllMoney(float allMoney) {
                this.allMoney = allMoney;
            }

            public float getBalanceMoney() {
                return balanceMoney;
            }

            public void setBalanceMoney(float balanceMoney) {
                this.balanceMoney = balanceMoney;
            }

            public int getCashFlag() {
                return cashFlag;
            }

            public void setCashFlag(int cashFlag) {
                this.cashFlag = cashFlag;
            }

            public float getDivide() {
                return divide;
            }

            public void setDivide(float divide) {
                this.divide = divide;
            }

            public float getNoConfirmedMoney() {
                return noConfirmedMoney;
            }

            public void setNoConfirmedMoney(float noConfirmedMoney) {
                this.noConfirmedMoney = noConfirmedMoney;
            }

            public float getNoSettlementMoney() {
                return noSettlementMoney;
            }

            public void setNoSettlementMoney(float noSettlementMoney) {
                this.noSettlementMoney = noSettlementMoney;
            }

            public String getOwnerId() {
                return ownerId;
            }

            public void setOwnerId(String ownerId) {
                this.ownerId = ownerId;
            }

            public float getSettlementMoney() {
                return settlementMoney;
            }

            public void setSettlementMoney(float settlementMoney) {
                this.settlementMoney = settlementMoney;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public float getViableMoney() {
                return viableMoney;
            }

            public void setViableMoney(float viableMoney) {
                this.viableMoney = viableMoney;
            }
        }

        /**
         * Stores two float values, rmb and kb, with plain accessors; no conversion between them
         * happens here.
         */
        public static class ReteBean implements Serializable {
            private float rmb;
            private float kb;

            public float getKb() {
                return kb;
            }

            public void setKb(float kb) {
                this.kb = kb;
            }

            public float getRmb() {
                return rmb;
            }

            public void setRmb(float rmb) {
                this.rmb = rmb;
            }
        }

        /**
         * Only amountLimit is read elsewhere in this file, by WalletDetailBean.getAmountLimit;
         * times, transfersTimes and settleDuration are only stored and returned.
         */
        public static class ConfBean implements Serializable{
            private float amountLimit;
            private int times;
            private int transfersTimes;
            private long settleDuration;

            public void setTimes(int times) {
                this.times = times;
            }

            public int getTimes() {
                return times;
            }

            public void setTransfersTimes(int transfersTimes) {
                this.transfersTimes = transfersTimes;
            }

            public int getTransfersTimes() {
                return transfersTimes;
            }

            public float getAmountLimit() {
                return amountLimit;
            }

            public void setAmountLimit(float amountLimit) {
                this.amountLimit = amountLimit;
            }

            public long getSettleDuration() {
                return settleDuration;
            }

            public void setSettleDuration(long settleDuration) {
                this.settleDuration = settleDuration;
            }
        }

        /**
         * Holds a transfer amount as a float and a transfer count as an int, both returned exactly
         * as set.
         */
        public static class Transfers implements Serializable {
            private float amount;

            private int times;

            public void setAmount(float amount) {
                this.amount = amount;
            }

            public float getAmount() {
                return amount;
            }

            public int getTimes() {
                return times;
            }

            public void setTimes(int times) {
                this.times = times;
            }
        }
    }
}
