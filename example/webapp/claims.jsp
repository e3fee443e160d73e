<%@ page contentType="text/plain" %><%= com.telmerex.ambientdata.AmbientDataContext.getCurrentClaimStore().getAll() %>
