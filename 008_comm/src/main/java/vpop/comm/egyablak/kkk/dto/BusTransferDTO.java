package vpop.comm.egyablak.kkk.dto;

import vpop.kkk.kozvetito.dto.UzenetDTO;

/**
 * Egy adatbázis buszon átadott üzenet: a közvetítő üzenet sorának adatai (csatorna,
 * felhasználó, séma, irány, workflow...), amelyeket az XmlStreamFeldolgozo a boríték
 * fejlécével együtt ment el.
 */
public class BusTransferDTO extends UzenetDTO {
}
