package in.gov.calvidex.model;

/**
 * Gson target for the "dc:identifier" object of EPUB package metadata; no field of it is read.
 */
public class DcIdentifier {
}
