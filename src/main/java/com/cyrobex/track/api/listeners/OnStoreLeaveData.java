/*
 * Receives leave data and non-working-day data, each as a leave-holiday list response.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.response.LeaveHolidayListResponse;

public interface OnStoreLeaveData {
    void leaveData(LeaveHolidayListResponse leaveHolidayListResponse);

    void nonWorkingData(LeaveHolidayListResponse leaveHolidayListResponse);
}
