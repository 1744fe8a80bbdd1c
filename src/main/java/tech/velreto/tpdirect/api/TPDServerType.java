package tech.velreto.tpdirect.api;

/**
 * The SDK server that TPDSetup.initInstance selects; stored as a boolean, true for Production.
 */
public enum TPDServerType {
    Sandbox, Production
}
