/*
 * Static HTTP helpers that list, create and delete lobby sessions on a remote game-session
 * endpoint. Every call first resolves that endpoint through getGameLobbyServerUrl, which makes its
 * own GET to a locator, and only then sends the real request, so each operation costs two round
 * trips. Each request uses a fresh DefaultHttpClient whose connection manager is shut down in a
 * finally block. listAll turns an IOException into an empty array, while create and delete wrap it
 * in GameLobbySessionException.
 */
package com.calsatro.d20.common.live.lobby;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calsatro.d20.D20;
import java.util.List;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public final class GameLobbySessionClient {

    private static final Logger lg = Logger.getLogger(GameLobbySessionClient.class);

    private GameLobbySessionClient() {
    }

    /**
     * Because I/O failures return an empty array, an empty result may also mean the request
     * failed.
     */
    static GameLobbySession[] listAll() {
        D20.throwIfGUIThread();
        lg.debug("Listing all sessions...");

        try {
            HttpGet request = new HttpGet(getGameLobbyServerUrl());
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                HttpResponse response = httpClient.execute(request);
                // The response body must be a JSON array of sessions for Jackson to bind.
                return new ObjectMapper().readValue(response.getEntity().getContent(), GameLobbySession[].class);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

        } catch (IOException ex) {
            lg.error("Failed to list Sessions", ex);
            return new GameLobbySession[0];
        }
    }

    public static GameLobbySession create(String name, String user) throws GameLobbySessionException {
        try {
            HttpPost request = new HttpPost(getGameLobbyServerUrl());

            // Sent as a form-encoded body with the fields name and user.
            request.setEntity(new UrlEncodedFormEntity(List.of(new BasicNameValuePair("name", name),
                    new BasicNameValuePair("user", user))));

            DefaultHttpClient httpClient = new DefaultHttpClient();
            GameLobbySession session;
            try {
                HttpResponse response = httpClient.execute(request);

                session = new ObjectMapper()
                        .readValue(response.getEntity().getContent(), GameLobbySession.class);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            // Jackson returns null when the body is the JSON literal null, which is reported here
            // as a failure.
            if (null == session) {
                throw new GameLobbySessionException("Unable to read Session value");
            }

            return session;
        } catch (IOException ex) {
            throw new GameLobbySessionException("Error to create session with name " + name, ex);
        }
    }

    public static void delete(long sessionId) throws GameLobbySessionException {
        try {
            // The session id is appended as a path segment, so id 42 gives a URL ending in
            // /game-session/42.
            HttpDelete request = new HttpDelete(getGameLobbyServerUrl() + "/" + sessionId);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                // The body is consumed only to release the connection; its content is ignored.
                EntityUtils.consume(httpClient.execute(request).getEntity());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

        } catch (IOException ex) {
            throw new GameLobbySessionException("Error deleting Session by ID: " + sessionId, ex);
        }
    }

    private static final String SERVER_LOCATOR_URL = "http://locator.example/lobby.locator";

    /**
     * The locator URL comes from the system property d20.lobby.locator, falling back to the
     * constant when it is unset.
     */
    private static String getGameLobbyServerUrl() throws IOException {

        // get server from remote url address
        HttpGet request = new HttpGet(System.getProperty("d20.lobby.locator", SERVER_LOCATOR_URL));
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String serverUrl;
        try {
            HttpResponse response = httpClient.execute(request);

            serverUrl = EntityUtils.toString(response.getEntity());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        serverUrl = serverUrl.replaceAll("\n", "");

        return "http://" + serverUrl + "/game-session";
    }
}
