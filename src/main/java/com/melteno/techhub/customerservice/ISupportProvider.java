/*
 * Common contract for a support backend, configured from a CustomerServiceConfig, then opened,
 * closed, checked for availability and told of language changes.
 */
package com.melteno.techhub.customerservice;

public interface ISupportProvider {
    public void initialize(CustomerServiceConfig config);
    public void show();
    public void close();
    public boolean isAvailable();
    public void fetchUnreadInfo();
    /**
     * 更新语言设置
     * @param language 语言代码
     */
    public void updateLanguage(String language);
}
