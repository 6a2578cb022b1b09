/*
 * Checks that CustomValueMapper is discoverable as a ProtocolMapper service, and that one config
 * puts its value into the access and userinfo tokens while leaving the ID token untouched.
 */
package zenvevo.keycloak.tokenmapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;

import java.util.Map;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.ProtocolMapperModel;
import org.keycloak.protocol.ProtocolMapper;
import org.keycloak.representations.AccessToken;
import org.keycloak.representations.IDToken;

class CustomValueMapperTest {

    @Test
    void keycloakFindsTheMapperAsAProvider() {
        // stream() yields provider types without instantiating them, so this passes only if a
        // ProtocolMapper service registration names CustomValueMapper.
        assertTrue(ServiceLoader.load(ProtocolMapper.class).stream()
                .anyMatch(provider -> provider.type() == CustomValueMapper.class));
    }

    @Test
    void tokensCarryTheValueWhereTheirToggleIsOn() {
        ProtocolMapperModel model = new ProtocolMapperModel();
        model.setProtocolMapper(CustomValueMapper.PROVIDER_ID);
        // The dotted claim name "org.name" is expected to produce a nested object, {"org":
        // {"name": "acme"}}, as the assertions below check.
        model.setConfig(Map.of("customValue", "acme", "claim.name", "org.name",
                "access.token.claim", "true", "id.token.claim", "false", "userinfo.token.claim", "true"));
        // Deep stubs make chained calls on the session return mocks instead of null.
        KeycloakSession session = mock(KeycloakSession.class, RETURNS_DEEP_STUBS);
        CustomValueMapper mapper = new CustomValueMapper();

        AccessToken accessToken = mapper.transformAccessToken(new AccessToken(), model, session, null, null);
        AccessToken userInfo = mapper.transformUserInfoToken(new AccessToken(), model, session, null, null);
        IDToken idToken = mapper.transformIDToken(new IDToken(), model, session, null, null);

        assertEquals(Map.of("name", "acme"), accessToken.getOtherClaims().get("org"));
        assertEquals(Map.of("name", "acme"), userInfo.getOtherClaims().get("org"));
        // The ID token toggle is "false", so no "org" claim should appear.
        assertNull(idToken.getOtherClaims().get("org"));
    }
}
