/*
 * Email fallback channel: initialize keeps the config, and the provider reports itself available
 * only when the global switch is on and a recipient is set. show builds a mailto URI with an
 * encoded subject and body and starts it through ACTION_SENDTO as a new task, then tracks
 * goto_email. Language updates, close and unread counts do nothing here.
 */
package com.melteno.techhub.customerservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.safedk.android.utils.Logger;

/**
 * 邮件重定向 Provider
 * 通过打开邮件应用的方式提供客服服务
 */
public class EmailRedirectProvider implements ISupportProvider {
    
    private CustomerServiceConfig config;
    private Context context;
    
    @Override
    public void initialize(CustomerServiceConfig config) {
        this.config = config;
    }
    
    void setContext(Context context) {
        this.context = context;
    }
    
    @Override
    public boolean isAvailable() {
        // 检查配置中的邮箱地址是否有效
        return config != null 
                && config.isGlobalEnabled()
                && config.getEmailRecipient() != null 
                && !config.getEmailRecipient().isEmpty();
    }

    @Override
    public void updateLanguage(String language) {
        // 该 Provider 不依赖语言，不需要更新语言设置
    }
    
    @Override
    public void show() {
        if (context == null || config == null) {
            return;
        }

        // 构建 mailto Intent
        String recipient = config.getEmailRecipient();
        String subjectRaw = config.getEmailSubject();
        String bodyRaw = config.getEmailBody();

        StringBuilder mailto = new StringBuilder();
        // Only the subject and body go through Uri.encode, so a space in them becomes %20; the
        // recipient is inserted as is.
        mailto.append("mailto:")
                .append(recipient)
                .append("?subject=")
                .append(Uri.encode(subjectRaw))
                .append("&body=")
                .append(Uri.encode(bodyRaw));

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(mailto.toString()));

        // 添加 FLAG_ACTIVITY_NEW_TASK 标志
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // When no installed app handles mailto, nothing is launched and no goto_email event is
        // tracked.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
            CustomerServiceManager.getInstance().trackEvent("goto_email");
        }
    }

    /**
     * Logs the call through the imported Logger and returns without starting anything when the
     * intent is null.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
    
    @Override
    public void close() {
        // 邮件应用是独立的，不需要关闭
    }

    @Override
    public void fetchUnreadInfo() {
        // 邮件渠道不支持未读信息
    }
}
