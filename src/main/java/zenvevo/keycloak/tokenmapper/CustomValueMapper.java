/*
 * Adds a fixed, admin-entered string to a claim in Keycloak OIDC tokens and userinfo responses. A
 * static block builds one config list that every mapper instance shares: the value field, then the
 * helper's claim-name and include-in-token fields. When a token is built, setClaim reads the
 * stored value from the mapper's config and hands it to the helper, which writes it under the
 * configured claim name.
 */
package zenvevo.keycloak.tokenmapper;

import java.util.ArrayList;
import java.util.List;

import org.keycloak.models.ClientSessionContext;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.ProtocolMapperModel;
import org.keycloak.models.UserSessionModel;
import org.keycloak.protocol.oidc.mappers.AbstractOIDCProtocolMapper;
import org.keycloak.protocol.oidc.mappers.OIDCAccessTokenMapper;
import org.keycloak.protocol.oidc.mappers.OIDCAttributeMapperHelper;
import org.keycloak.protocol.oidc.mappers.OIDCIDTokenMapper;
import org.keycloak.protocol.oidc.mappers.UserInfoTokenMapper;
import org.keycloak.provider.ProviderConfigProperty;
import org.keycloak.representations.IDToken;

public class CustomValueMapper extends AbstractOIDCProtocolMapper implements OIDCAccessTokenMapper, OIDCIDTokenMapper, UserInfoTokenMapper {

    /**
     * Stored mapper configurations refer to this id, so renaming it detaches mappers already set
     * up.
     */
    public static final String PROVIDER_ID = "oidc-custom-value-mapper";
    private static final List<ProviderConfigProperty> configProperties = new ArrayList<>();
    /**
     * The same key names the form field and is read back in setClaim, so both must stay in step.
     */
    static final String CUSTOM_VALUE = "customValue";

    static {
        // Value to map claim
        ProviderConfigProperty property = new ProviderConfigProperty();
        property.setName(CUSTOM_VALUE);
        property.setLabel("Custom Value");
        property.setType(ProviderConfigProperty.STRING_TYPE);
        property.setHelpText("");
        property.setDefaultValue("");
        configProperties.add(property);

        // Claims to map value
        OIDCAttributeMapperHelper.addTokenClaimNameConfig(configProperties);
        // Passing this class lets the helper offer include toggles for the token kinds the
        // implemented mapper interfaces support.
        OIDCAttributeMapperHelper.addIncludeInTokensConfig(configProperties, CustomValueMapper.class);
    }

    public String getId() {
        return PROVIDER_ID;
    }

    public String getDisplayCategory() {
        return TOKEN_MAPPER_CATEGORY;
    }

    public String getDisplayType() {
        return "Custom Value";
    }

    public String getHelpText() {
        return "Map a custom value to a token claim.";
    }

    public List<ProviderConfigProperty> getConfigProperties() {
        return configProperties;
    }

    @Override
    protected void setClaim(IDToken token, ProtocolMapperModel mappingModel, UserSessionModel userSession,
                            KeycloakSession keycloakSession, ClientSessionContext clientSessionCtx) {
        // For example, a value of "gold" with claim name "tier" puts tier: "gold" into the token.
        OIDCAttributeMapperHelper.mapClaim(token, mappingModel, mappingModel.getConfig().get(CUSTOM_VALUE));
    }
}
