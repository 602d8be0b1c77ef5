/*
 * Schema for table002, the table ScoreModel reads and writes: an autoincrement uu01 key, a
 * nullable uu02 session id, fourteen yy columns and three spare _ext text columns.
 */
package com.sollania.msdk.api.base.data.schema;

public class ScoreTableSchema extends TableSchema {
    //内料标记列前缀 "yy"；表名前缀"table"

    @Override
    public String getTableName() {
        // getDropSql builds from this name, so it must match the literal used in getCreateSql.
        return "table002";
    }

    public String getCreateSql() {

        StringBuilder builder = new StringBuilder();
        // ScoreModel reads and writes each yy column and uu02 by name, so a rename here must be
        // made in both of its methods. Long values such as delay go to the integer columns yy05
        // and yy12.
        builder.append("create table ")
                .append("table002")
                .append(" (")

                .append("uu01").append(" integer primary key autoincrement, ")

                .append("uu02").append(" text,") //session Id

                .append("yy01").append(" integer,") //type
                .append("yy02").append(" integer,") //timestamp
                .append("yy12").append(" integer,") // time limit
                .append("yy09").append(" text,") //label
                .append("yy07").append(" text,") //channel
                .append("yy08").append(" text,") //extra

                .append("yy04").append(" integer,") //priority
                .append("yy05").append(" integer,") //delay
                .append("yy10").append(" text,") //message
                .append("yy03").append(" integer,") //count
                .append("yy13").append(" integer,") //key
                .append("yy14").append(" integer,") //retries
                .append("yy06").append(" text,") //data
                .append("yy11").append(" text,") //code

                .append("_ext").append(" text,")
                .append("_ext1").append(" text,")
                .append("_ext2").append(" text")

                .append(");");

        return builder.toString();
    }
}
