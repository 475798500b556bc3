/*
 * Holds the request body for role creation. InterTool's doRoleInfo fills it through these setters
 * and passes it to GsonUtils.GsonString, whose output is both signed and posted.
 */
package com.rallator.sdk.params;

public class RoleInfoParams
{
    
    /**
     * Taken from the stored "token" preference, or empty when none is stored.
     */
    public String token;
    public String role_id;
    public String role_name;
    public int role_level;
    public int server_id;
    public String server_name;
    
    public void setServer_id(int server_id)
    {
        this.server_id = server_id;
    }
    
    public void setToken(String token)
    {
        this.token = token;
    }
    
    public void setRole_id(String role_id)
    {
        this.role_id = role_id;
    }
    
    public void setRole_name(String role_name)
    {
        this.role_name = role_name;
    }
    
    public void setRole_level(int role_level)
    {
        this.role_level = role_level;
    }
    
    public void setServer_name(String server_name)
    {
        this.server_name = server_name;
    }
    
}
