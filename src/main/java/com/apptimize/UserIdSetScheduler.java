/*
 * Holds a customer user id and, when run, posts a UserIdSetTask through TaskDispatcher.postAsync
 * to apply it.
 */
package com.apptimize;

final class UserIdSetScheduler extends UiTask {
    final String customerUserId;

    UserIdSetScheduler(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void run() {
        TaskDispatcher.postAsync(new UserIdSetTask(this));
    }
}
