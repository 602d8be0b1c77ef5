/*
 * Schema for table005: an autoincrement uu01 key, a required uu02 text column, six vv columns of
 * integer or text type, and three spare _ext text columns.
 */
package com.sollania.msdk.api.base.data.schema;

public class ItemTableSchema extends TableSchema {
    //内料标记列前缀 "vv"；表名前缀"table"

    @Override
    public String getTableName() {
        // getDropSql in TableSchema uses this name, so it must stay equal to the literal in
        // getCreateSql.
        return "table005";
    }

    public String getCreateSql() {

        StringBuilder builder = new StringBuilder();
        // uu02 is declared not null, so an insert into table005 without it fails the constraint.
        builder.append("create table ")
                .append("table005")
                .append(" (")

                .append("uu01").append(" integer primary key autoincrement, ")

                .append("uu02").append(" text not null,")
                .append("vv01").append(" integer,")
                .append("vv02").append(" text,")
                .append("vv03").append(" integer,")
                .append("vv04").append(" text,")
                .append("vv05").append(" integer,")
                .append("vv06").append(" integer,")

                .append("_ext").append(" text,")
                .append("_ext1").append(" text,")
                .append("_ext2").append(" text")

                .append(");");

        return builder.toString();
    }

}
