/*
 * Maps one space's settings to a row of an ORMLite table, with a database-generated integer key
 * and a unique spaceCode. The string constants provide column names for query builders, plus the
 * update-policy values. compareTo gives an ordering that puts rows with an empty appId or a
 * wildcard viewId last.
 */
package com.mpaas.cdp.biz.db.bean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * {@link com.mpaas.cdp.structure.SpaceInfo}对应的数据库表
 *
 */
public class SpaceInfoTable implements Serializable, Comparable<SpaceInfoTable> {

    // 具体字段

    public static final String ID = "id";
    /**
     * AdDaoImpl uses this as a column name in where clauses. ORMLite names columns after fields by
     * default, so the value must match the spaceCode field.
     */
    public static final String SPACECODE = "spaceCode";
    public static final String VIEWID = "viewId";
    public static final String APPID = "appId";
    public static final String H5VIEWID = "h5viewid";
    public static final String SPACEOBJECTLIST = "spaceObjectList";
    public static final String LOCATION = "location";
    public static final String HEIGHT = "height";
    public static final String REQRPCTIME = "reqRpcTime";
    public static final String MULTISTYLE = "multiStyle";
    public static final String EXTINFO = "extInfo";
    public static final String ROTATIONTIME = "rotationTime";
    public static final String CLOSE = "close";
    public static final String DISPLAYMAX = "displayMaxCount";
    public static final String SPACEFATIGUES = "spaceFatigues";
    public static final String LOCALRULELIST = "localRuleList";
    public static final String UPDATEPOLICY = "updatePolicy";
    public static final String TYPE = "type";
    public static final String SPACEUPDATEPOLICY_ONCE = "ONCE";
    public static final String SPACEUPDATEPOLICY_ALWAYS = "ALWAYS";
    public static final String SPACEUPDATEPOLICY_NEVER = "NEVER";
    public static final String SPACEUPDATEPOLICY_TIMER = "TIMER";

    /**
     * Assigned by the database on create; AdDaoImpl copies it onto incoming objects before
     * updating.
     */
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * The unique constraint keeps one row per spaceCode, and a second create with the same code
     * fails.
     */
    @DatabaseField(unique = true)
    public String spaceCode;

    @DatabaseField
    public String viewId;

    @DatabaseField
    public String appId;

    @DatabaseField
    public String h5ViewId;

    @DatabaseField
    public String spaceObjectList;

    @DatabaseField
    public String localRuleList;

    @DatabaseField
    public String location;

    @DatabaseField
    public int height;

    @DatabaseField
    public long reqRpcTime;

    @DatabaseField
    public String multiStyle;

    @DatabaseField
    public int rotationTime;

    @DatabaseField
    public boolean close;

    @DatabaseField
    public int displayMaxCount;

    /**
     * 扩展信息
     */
    @DatabaseField
    public String extInfo;

    @Override
    public String toString() {
        // modifyTime has no DatabaseField, so it is printed here but never stored, and rows read
        // back from the database hold 0.
        return "SpaceInfoTable{" +
                "id=" + id +
                ", spaceCode='" + spaceCode + '\'' +
                ", viewId='" + viewId + '\'' +
                ", appId='" + appId + '\'' +
                ", h5ViewId='" + h5ViewId + '\'' +
                ", spaceObjectList='" + spaceObjectList + '\'' +
                ", localRuleList='" + localRuleList + '\'' +
                ", location='" + location + '\'' +
                ", height=" + height +
                ", reqRpcTime=" + reqRpcTime +
                ", multiStyle='" + multiStyle + '\'' +
                ", rotationTime=" + rotationTime +
                ", close=" + close +
                ", displayMaxCount=" + displayMaxCount +
                ", extInfo='" + extInfo + '\'' +
                ", modifyTime=" + modifyTime +
                '}';
    }

    /**
     * 修改时间
     */
    public long modifyTime = 0;

    /**
     * 实现comparable接口：appId为空或viewId为*的排在后面
     */
    @Override
    public int compareTo(SpaceInfoTable another) {
        // Scoring: an empty or null appId adds 10, and a viewId of "*" adds 1. The result is this
        // score minus the other's, so lower scores sort first. For example, appId "a" with viewId
        // "*" scores 1, while an empty appId with viewId "v" scores 10; comparing the first to the
        // second gives -9, so the first sorts ahead.
        int anotherScore = 0;
        if (TextUtils.isEmpty(another.appId)) {
            anotherScore += 10;
        }
        if ("*".equalsIgnoreCase(another.viewId)) {
            anotherScore++;
        }
        int score = 0;
        if (TextUtils.isEmpty(this.appId)) {
            score += 10;
        }
        if ("*".equalsIgnoreCase(this.viewId)) {
            score++;
        }
        // Results range from -11 to 11. Any two rows with the same score compare as 0.
        return score - anotherScore;
    }

}
