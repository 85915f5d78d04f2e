package com.samsung.android.app.simplesharing.data.source.local;

import com.samsung.android.app.simplesharing.data.entity.BoxEntity;

import java.util.List;

/**
 * DAO of the {@code box} table.
 */
public abstract class BoxDao {
    public abstract long insert(BoxEntity box);

    public abstract BoxEntity getBox(long id);

    public abstract List<BoxEntity> getBoxes();

    public abstract List<BoxEntity> getBoxesByStatus(int status);

    public abstract int updateStatus(long id, int status);

    public abstract int updateLink(long id, String linkId, String url, long expireTime);

    /**
     * Deletes the boxes of type minType or above (sent 0, received 1) whose expiry time has passed;
     * their contents go with them.
     */
    public abstract int deleteExpired(long now, int minType);
}
