/*
 * Schema for table006, a small table with an autoincrement uu01 key, text columns xx01 and xx02,
 * integer xx03 and three spare _ext columns; unlike the other tables it has no uu02 column.
 */
package com.sollania.msdk.api.base.data.schema;

public class ExtTableSchema extends TableSchema {
    //内料标记列前缀 "xx"；表名前缀"table"

    @Override
    public String getTableName() {
        // Repeated literally in getCreateSql, so both must change together.
        return "table006";
    }

    public String getCreateSql() {

        StringBuilder builder = new StringBuilder();
        builder.append("create table ")
                .append("table006")
                .append(" (")

                .append("uu01").append(" integer primary key autoincrement, ")

                .append("xx01").append(" text,")
                .append("xx02").append(" text,")
                .append("xx03").append(" integer,")

                .append("_ext").append(" text,")
                .append("_ext1").append(" text,")
                .append("_ext2").append(" text")

                .append(");");

        return builder.toString();
    }

}
