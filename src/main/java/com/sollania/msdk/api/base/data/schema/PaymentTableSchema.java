/*
 * Schema for table003, the payment table that PaymentModel reads and writes: a uu01 key, a
 * required uu02 session id and five pp columns.
 */
package com.sollania.msdk.api.base.data.schema;

public class PaymentTableSchema extends TableSchema {
    //内料标记列前缀 "pp"；表名前缀"table"

    @Override
    public String getTableName() {
        // Used by getDropSql, so keep it in step with the literal in the create statement.
        return "table003";
    }

    public String getCreateSql() {

        StringBuilder builder = new StringBuilder();
        // pp03 is the only integer pp column, and PaymentModel.toContentValues puts the long
        // amount into it.
        builder.append("create table ")
                .append("table003")
                .append(" (")

                .append("uu01").append(" integer primary key autoincrement, ")

                .append("uu02").append(" text not null,") //SessionId
                .append("pp04").append(" text,") //receipt
                .append("pp01").append(" text,") //currency
                .append("pp02").append(" text,") //product id
                .append("pp05").append(" text,") //order id
                .append("pp03").append(" integer ,")

                .append("_ext").append(" text,")
                .append("_ext1").append(" text,")
                .append("_ext2").append(" text")

                .append(");");

        return builder.toString();
    }
}
