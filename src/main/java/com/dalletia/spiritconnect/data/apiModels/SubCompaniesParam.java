/*
 * Holds search parameters: two org ids, a keyword, an int sort field and a String sort value.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class SubCompaniesParam {
    public String org_id;
    public String main_org_self_define_id;
    public String search_keyword;
    public int sort_field;
    public String sort;
}
