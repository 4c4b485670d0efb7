/*
 * Supplies the database name, upgrade statements and create statements that DBAdapter.getDbAdapter
 * copies into its static state.
 */
package com.mivanix.eputils.db;

public interface DBAdapterConfig {
    /**
     * 返回数据库名称
     *
     * @return
     */
    public String getDataBaseName();

    /**
     * 返回升级数据库版本的语句
     *
     * @return
     */
    public String[] getUpateSql();

    /**
     * 返回创建表的语句
     *
     * @return
     */
    public String[] getCreateSql();
}
