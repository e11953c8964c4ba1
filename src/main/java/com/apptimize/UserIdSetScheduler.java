package com.apptimize;

final class UserIdSetScheduler extends UiTask {
    final String customerUserId;

    UserIdSetScheduler(String str) {
        this.customerUserId = str;
    }

    public void run() {
        TaskDispatcher.postAsync(new UserIdSetTask(this));
    }
}
