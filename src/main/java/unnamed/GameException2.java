/*
 * Holds two static fields and no methods; both are null until assigned.
 */
package unnamed;

/** The load stages whose progress the loading screen still sums; null once every stage has reached 100. */
public class GameException2 {

    static ValueKind[] loadStages;

    /** The second archive that OggDecoderBase.initSources is given: the models that ObjectDefinition5 loads. */
    static ResourceCache3 modelArchive;
}
