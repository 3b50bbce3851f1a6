/*
 * Gson target for a portal server's player_api.php reply, parsed in LoginTask.login and passed to
 * MultiUserView.onLoginResult. LoginTask's Gson uses lower-case-with-underscores naming, so
 * userInfo and serverInfo read the user_info and server_info objects, and each camel-case field
 * reads its underscored key. Any key missing from the reply leaves its field null.
 */
package com.pririvio.iptv365tviptvbox.model.response;

import java.util.List;

// A portal server's answer to an account look-up.
public class PortalResponse {

    private UserInfo userInfo;
    private ServerInfo serverInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public static class UserInfo {
        /**
         * Declared as Integer rather than int, so a missing auth key stays null instead of reading
         * as 0.
         */
        private Integer auth;
        private String username;
        private String password;
        /**
         * These fields are kept as text: Gson's string adapter also accepts JSON numbers and
         * booleans, so a value sent as a number arrives as its digits.
         */
        private String status;
        private String expDate;
        private String isTrial;
        private String activeCons;
        private String createdAt;
        private String maxConnections;
        /**
         * Filled from the allowed_output_formats array of strings.
         */
        private List<String> allowedOutputFormats;

        public Integer getAuth() {
            return auth;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getStatus() {
            return status;
        }

        public String getExpDate() {
            return expDate;
        }

        public String getIsTrial() {
            return isTrial;
        }

        public String getActiveCons() {
            return activeCons;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getMaxConnections() {
            return maxConnections;
        }

        public List<String> getAllowedOutputFormats() {
            return allowedOutputFormats;
        }
    }

    public static class ServerInfo {
        private String url;
        private String port;
        /**
         * Filled from server_protocol, https_port and rtmp_port in the reply.
         */
        private String serverProtocol;
        private String httpsPort;
        private String rtmpPort;
        private String currentDate;

        public String getUrl() {
            return url;
        }

        public String getPort() {
            return port;
        }

        public String getServerProtocol() {
            return serverProtocol;
        }

        public String getHttpsPort() {
            return httpsPort;
        }

        public String getRtmpPort() {
            return rtmpPort;
        }

        public String getCurrentDate() {
            return currentDate;
        }
    }
}
