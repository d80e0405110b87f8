/*
 * Serializable course booking order with amounts, times, users, location and a service phone. It
 * keeps an int status code that getStatusText turns into a Chinese label.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class Order implements Serializable {
    public String              sno;
    public String              money;
    public String              course_name;
    public String              courseid;
    public String              booking_time;
    public String              booking_users;
    public String              booking_user_num;
    public String              lgt;
    public String              lat;
    public String              addtime;
    public String              geographical_position;                      // 地理位置
    public String              customer_service_mobile;                    // 客服电话
    /**
     * Status codes 0 through 3. Any other value, including the default -1, is unknown.
     */
    public static final int     ORDER_STATUS_HANDING  = 0;                  // 处理中状态
    public static final int     ORDER_STATUS_HANDED   = 1;                  // 预订成功状态
    public static final int     ORDER_STATUS_CANCLED  = 2;
    public static final int     ORDER_STATUS_FINISHED = 3;
    public int                 is_can_cancel;

    /**
     * Starts at -1, so an order never given a status reads as unknown, 未知.
     */
    public int                 order_status          = -1;                 // 订单状态
    
    public String getStatusText(){
        // Checks each code in turn. For example 0 gives processing (处理中), 1 accepted (已接单), 2
        // cancelled (已取消), 3 completed (已完成), and anything else such as -1 gives unknown (未知).
        return order_status == ORDER_STATUS_HANDING ? "处理中" : (order_status == ORDER_STATUS_HANDED ? "已接单" : (order_status == ORDER_STATUS_CANCLED ? "已取消" : (order_status == ORDER_STATUS_FINISHED ? "已完成" : "未知")));
    }
}
