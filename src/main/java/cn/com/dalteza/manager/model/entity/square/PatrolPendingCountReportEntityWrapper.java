/*
 * Holds three independent counts with plain accessors, each defaulting to 0. totalCount is stored
 * as set, not derived from patrolCount and checkCount, so nothing here keeps it equal to their
 * sum.
 */
package cn.com.dalteza.manager.model.entity.square;

import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;

public class PatrolPendingCountReportEntityWrapper extends EntityWrapper {

    private int totalCount;
    private int patrolCount;
    private int checkCount;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPatrolCount() {
        return patrolCount;
    }

    public void setPatrolCount(int patrolCount) {
        this.patrolCount = patrolCount;
    }

    public int getCheckCount() {
        return checkCount;
    }

    public void setCheckCount(int checkCount) {
        this.checkCount = checkCount;
    }
}
