/*
 * Tests DBWrapperImpl against a PostgreSQL database using JUnit 3. Each test instance opens its
 * own wrapper in the constructor. The tests then insert random spectra, read spectra back by URI,
 * XPath, author and type, round-trip synsets through a second wrapper, and fetch topic coverage.
 * Random spectra take their concept keys from a fixed table of ontology topic URIs and get random
 * weights, so each run stores different data. testGetSpectrum only prints what it finds, several
 * tests only print their name, and the insert, synset and coverage tests assert on their results.
 */
package it.melrotra.elite.doseWS.wrappers;

import it.melrotra.elite.doseWS.include.MWord;
import it.melrotra.elite.doseWS.include.Spectrum;
import it.melrotra.elite.doseWS.include.SpectrumImpl;
import it.melrotra.elite.doseWS.include.Synset;
import it.melrotra.elite.doseWS.include.TopicCoverage;
import it.melrotra.elite.doseWS.include.TopicFrequency;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * The suite creates a new instance for every test method, so the field initializers and the
 * database connection in the constructor run once per test, not once per class.
 */
public class DBWrapperImplTest extends TestCase {
 /**
  * Pool of concept keys for RandomSpectrum, which draws with nextInt(256), so only indexes 0 to
  * 255 of this table can ever be picked.
  */
 static private final String[] topics = {
"http://ontology.example/disabilita`#Caratteristiche di strutture e spazi",
"http://ontology.example/disabilita`#Usabilita`",
"http://ontology.example/disabilita`#Accessibilita`",
"http://ontology.example/disabilita`#Visitabilita`",
"http://ontology.example/disabilita`#Adattabilita`",
"http://ontology.example/disabilita`#Barriere architettoniche",
"http://ontology.example/disabilita`#Punto di chiamata",
"http://ontology.example/disabilita`#Permesso di libera sosta e circolazione",
"http://ontology.example/disabilita`#Area metropolitana",
"http://ontology.example/disabilita`#Mezzo di trasporto",
"http://ontology.example/disabilita`#Aeroplano",
"http://ontology.example/disabilita`#Motociclo",
"http://ontology.example/disabilita`#Tram",
"http://ontology.example/disabilita`#Treno",
"http://ontology.example/disabilita`#Metropolitana",
"http://ontology.example/disabilita`#Metropolitana leggera",
"http://ontology.example/disabilita`#Mezzo ferrato",
"http://ontology.example/disabilita`#Autobus",
"http://ontology.example/disabilita`#Autobus attrezzato",
"http://ontology.example/disabilita`#Minibus attrezzato",
"http://ontology.example/disabilita`#Autoambulanza",
"http://ontology.example/disabilita`#Mezzo attrezzato",
"http://ontology.example/disabilita`#Minibus",
"http://ontology.example/disabilita`#Automobile",
"http://ontology.example/disabilita`#Camper",
"http://ontology.example/disabilita`#Autocaravan",
"http://ontology.example/disabilita`#Taxi",
"http://ontology.example/disabilita`#Automezzo",
"http://ontology.example/disabilita`#Roulotte",
"http://ontology.example/disabilita`#Nave",
"http://ontology.example/disabilita`#Traghetto",
"http://ontology.example/disabilita`#Aliscafo",
"http://ontology.example/disabilita`#Mezzo di trasporto aereo",
"http://ontology.example/disabilita`#Mezzo di trasporto terrestre",
"http://ontology.example/disabilita`#Mezzo di trasporto navale",
"http://ontology.example/disabilita`#Documenti e servizi gestiti dalla Motorizzazione",
"http://ontology.example/disabilita`#Immatricolazione",
"http://ontology.example/disabilita`#Revisione auto",
"http://ontology.example/disabilita`#Collaudo",
"http://ontology.example/disabilita`#Carta di circolazione",
"http://ontology.example/disabilita`#Beneficenza",
"http://ontology.example/disabilita`#Donazione",
"http://ontology.example/disabilita`#Forum permanente del terzo settore",
"http://ontology.example/disabilita`#Competenze",
"http://ontology.example/disabilita`#Abilita` lavorative",
"http://ontology.example/disabilita`#Competenze di base",
"http://ontology.example/disabilita`#Competenze trasversali",
"http://ontology.example/disabilita`#Competenze professionali",
"http://ontology.example/disabilita`#Know how",
"http://ontology.example/disabilita`#Competenze relazionali",
"http://ontology.example/disabilita`#Adattamenti e modifiche",
"http://ontology.example/disabilita`#Disabilita`",
"http://ontology.example/disabilita`#Centro di mobilita`",
"http://ontology.example/disabilita`#Idoneita` alla guida",
"http://ontology.example/disabilita`#Prestazioni indennitarie",
"http://ontology.example/disabilita`#Indennita` di accompagnamento",
"http://ontology.example/disabilita`#Indennita` integrativa speciale",
"http://ontology.example/disabilita`#Indennita` di mobilita`",
"http://ontology.example/disabilita`#Indennita`",
"http://ontology.example/disabilita`#Rendita per inabilita` permanente",
"http://ontology.example/disabilita`#Assegno mensile",
"http://ontology.example/disabilita`#Pensione di guerra",
"http://ontology.example/disabilita`#Soggetto beneficiario",
"http://ontology.example/disabilita`#Cecita` civile totale",
"http://ontology.example/disabilita`#Cecita` civile parziale",
"http://ontology.example/disabilita`#Sordita` civile",
"http://ontology.example/disabilita`#Invalidita` del lavoro",
"http://ontology.example/disabilita`#Cecita` del lavoro",
"http://ontology.example/disabilita`#Cecita` di guerra",
"http://ontology.example/disabilita`#Invalidita` civile",
"http://ontology.example/disabilita`#Invalidita` di guerra",
"http://ontology.example/disabilita`#Cecita` civile",
"http://ontology.example/disabilita`#Centro servizi per il volontariato",
"http://ontology.example/disabilita`#Anzianita` di iscrizione",
"http://ontology.example/disabilita`#Graduatorie",
"http://ontology.example/disabilita`#Menomazione",
"http://ontology.example/disabilita`#Pluriminorazione",
"http://ontology.example/disabilita`#Sordomutismo",
"http://ontology.example/disabilita`#Sordita`",
"http://ontology.example/disabilita`#Cecita`",
"http://ontology.example/disabilita`#Difetto di riduzione degli arti",
"http://ontology.example/disabilita`#Compromissione funzionale",
"http://ontology.example/disabilita`#Equo indennizzo",
"http://ontology.example/disabilita`#Lesione",
"http://ontology.example/disabilita`#Azione di regresso",
"http://ontology.example/disabilita`#Valutazione",
"http://ontology.example/disabilita`#Valutazione di processo",
"http://ontology.example/disabilita`#Valutazione dei risultati",
"http://ontology.example/disabilita`#Valutazione di sistema",
"http://ontology.example/disabilita`#Monitoraggio",
"http://ontology.example/disabilita`#Assessment",
"http://ontology.example/disabilita`#Assistenza sociale",
"http://ontology.example/disabilita`#Convenzione",
"http://ontology.example/disabilita`#Conto stato",
"http://ontology.example/disabilita`#Bacino di utenza",
"http://ontology.example/disabilita`#Trasporto",
"http://ontology.example/disabilita`#Trasporto pubblico regionale e locale",
"http://ontology.example/disabilita`#Linea extraurbana",
"http://ontology.example/disabilita`#Linea urbana",
"http://ontology.example/disabilita`#Trasporto di linea",
"http://ontology.example/disabilita`#Trasporto pubblico nazionale",
"http://ontology.example/disabilita`#Trasporto privato",
"http://ontology.example/disabilita`#Trasporto pubblico",
"http://ontology.example/disabilita`#Impatto",
"http://ontology.example/disabilita`#Liste di attesa",
"http://ontology.example/disabilita`#Famiglia",
"http://ontology.example/disabilita`#Famiglia multiproblematica",
"http://ontology.example/disabilita`#Filiazione",
"http://ontology.example/disabilita`#Filiazione legittima",
"http://ontology.example/disabilita`#Filiazione ignota",
"http://ontology.example/disabilita`#Filiazione naturale",
"http://ontology.example/disabilita`#Assicurazione",
"http://ontology.example/disabilita`#Carta verde",
"http://ontology.example/disabilita`#RC auto",
"http://ontology.example/disabilita`#Requisiti per il diritto di pensione",
"http://ontology.example/disabilita`#Anzianita` contributiva",
"http://ontology.example/disabilita`#Contribuzione",
"http://ontology.example/disabilita`#Anzianita`",
"http://ontology.example/disabilita`#Pensione",
"http://ontology.example/disabilita`#Pensione di reversibilita`",
"http://ontology.example/disabilita`#Pensione indiretta",
"http://ontology.example/disabilita`#Pensione ai superstiti",
"http://ontology.example/disabilita`#Maggiorazione sociale",
"http://ontology.example/disabilita`#Pensione di vecchiaia",
"http://ontology.example/disabilita`#Pensione di annata",
"http://ontology.example/disabilita`#Pensione supplementare",
"http://ontology.example/disabilita`#Pensione di anzianita`",
"http://ontology.example/disabilita`#Pensione di inabilita`",
"http://ontology.example/disabilita`#Pensione di invalidita`",
"http://ontology.example/disabilita`#Trattamento minimo",
"http://ontology.example/disabilita`#Assegni sociali",
"http://ontology.example/disabilita`#Pensione previdenziale",
"http://ontology.example/disabilita`#Trattamento di quiescenza",
"http://ontology.example/disabilita`#Pensione di benemerenza",
"http://ontology.example/disabilita`#Ricostituzione",
"http://ontology.example/disabilita`#Pensione assistenziale",
"http://ontology.example/disabilita`#Convenzioni per li inserimento lavorativo",
"http://ontology.example/disabilita`#Notifica",
"http://ontology.example/disabilita`#Profilo socio-lavorativo della persona disabile",
"http://ontology.example/disabilita`#IADL",
"http://ontology.example/disabilita`#Prestazioni di invalidita` civile ed assimilate",
"http://ontology.example/disabilita`#Domanda",
"http://ontology.example/disabilita`#Servizio",
"http://ontology.example/disabilita`#Servizio di accompagnamento ai seggi elettorali",
"http://ontology.example/disabilita`#Servizio di accompagnamento",
"http://ontology.example/disabilita`#Servizio di trasporto",
"http://ontology.example/disabilita`#Servizio di cortesia",
"http://ontology.example/disabilita`#Centro di assistenza",
"http://ontology.example/disabilita`#Servizio di accoglienza",
"http://ontology.example/disabilita`#Informahandicap",
"http://ontology.example/disabilita`#Servizio pubblico",
"http://ontology.example/disabilita`#Servizio per i trasporti",
"http://ontology.example/disabilita`#Prenotazione",
"http://ontology.example/disabilita`#Informazioni",
"http://ontology.example/disabilita`#Superstiti",
"http://ontology.example/disabilita`#Collaterali",
"http://ontology.example/disabilita`#PRA",
"http://ontology.example/disabilita`#Certificato di proprieta`",
"http://ontology.example/disabilita`#IPT",
"http://ontology.example/disabilita`#Equipaggiamento",
"http://ontology.example/disabilita`#Elevatore",
"http://ontology.example/disabilita`#Presa in carico",
"http://ontology.example/disabilita`#Handicap",
"http://ontology.example/disabilita`#Traumatismo",
"http://ontology.example/disabilita`#Diagnosi funzionale della persona disabile",
"http://ontology.example/disabilita`#Collocamento mirato",
"http://ontology.example/disabilita`#Anagrafe",
"http://ontology.example/disabilita`#Danni da lavoro",
"http://ontology.example/disabilita`#Infortunio in itinere",
"http://ontology.example/disabilita`#Morte",
"http://ontology.example/disabilita`#Inabilita` temporanea",
"http://ontology.example/disabilita`#Inabilita` permanente",
"http://ontology.example/disabilita`#Infortunio sul lavoro indennizzato INAIL",
"http://ontology.example/disabilita`#Infortunio sul lavoro",
"http://ontology.example/disabilita`#Infortunio",
"http://ontology.example/disabilita`#Malattia professionale",
"http://ontology.example/disabilita`#Tassa automobilistica",
"http://ontology.example/disabilita`#Bollo auto",
"http://ontology.example/disabilita`#Riccometro",
"http://ontology.example/disabilita`#Condizione professionale",
"http://ontology.example/disabilita`#Lavori di pubblica utilita`",
"http://ontology.example/disabilita`#Autoimpiego",
"http://ontology.example/disabilita`#Franchising",
"http://ontology.example/disabilita`#Consulenza professionale",
"http://ontology.example/disabilita`#Contratto di collaborazione occasionale",
"http://ontology.example/disabilita`#Contratto di collaborazione coordinata e continuativa",
"http://ontology.example/disabilita`#Contratto di collaborazione",
"http://ontology.example/disabilita`#Contratti di lavoro atipici",
"http://ontology.example/disabilita`#Lavoro parasubordinato",
"http://ontology.example/disabilita`#Lavoro autonomo",
"http://ontology.example/disabilita`#Contratto individuale di lavoro",
"http://ontology.example/disabilita`#Lavori socialmente utili",
"http://ontology.example/disabilita`#Lavoro interinale",
"http://ontology.example/disabilita`#Contratto a tempo determinato",
"http://ontology.example/disabilita`#Contratto di formazione lavoro",
"http://ontology.example/disabilita`#Apprendistato",
"http://ontology.example/disabilita`#Contratto collettivo di lavoro",
"http://ontology.example/disabilita`#Contratto part-time ciclico",
"http://ontology.example/disabilita`#Contratto part-time verticale",
"http://ontology.example/disabilita`#Contratto part-time orizzontale",
"http://ontology.example/disabilita`#Contratto a tempo parziale",
"http://ontology.example/disabilita`#Contratto di solidarieta`",
"http://ontology.example/disabilita`#Lavoro dipendente",
"http://ontology.example/disabilita`#Occupazione precaria",
"http://ontology.example/disabilita`#Telelavoro",
"http://ontology.example/disabilita`#Job sharing",
"http://ontology.example/disabilita`#Congedo matrimoniale",
"http://ontology.example/disabilita`#Congedo di maternita`",
"http://ontology.example/disabilita`#Congedo per adozione",
"http://ontology.example/disabilita`#Congedo per motivi familiari",
"http://ontology.example/disabilita`#Congedo di paternita`",
"http://ontology.example/disabilita`#Congedo parentale",
"http://ontology.example/disabilita`#Disoccupazione",
"http://ontology.example/disabilita`#Aspettativa",
"http://ontology.example/disabilita`#Lavoro",
"http://ontology.example/disabilita`#Congedo",
"http://ontology.example/disabilita`#Piano degli interventi e dei servizi sociali",
"http://ontology.example/disabilita`#Piano sociale di zona",
"http://ontology.example/disabilita`#Piano nazionale",
"http://ontology.example/disabilita`#Piano regionale",
"http://ontology.example/disabilita`#Fondo nazionale per le politiche sociali",
"http://ontology.example/disabilita`#Inabilita`",
"http://ontology.example/disabilita`#Prestazioni di invalidita`",
"http://ontology.example/disabilita`#Invalidita`",
"http://ontology.example/disabilita`#Problemi sul lavoro",
"http://ontology.example/disabilita`#Segregazione occupazionale orizzontale",
"http://ontology.example/disabilita`#Segregazione occupazionale verticale",
"http://ontology.example/disabilita`#Segregazione occupazionale",
"http://ontology.example/disabilita`#Discriminazione diretta",
"http://ontology.example/disabilita`#Discriminazione indiretta",
"http://ontology.example/disabilita`#Discriminazione",
"http://ontology.example/disabilita`#Differenza retributiva tra i sessi",
"http://ontology.example/disabilita`#Mobbing",
"http://ontology.example/disabilita`#Disparita` di genere",
"http://ontology.example/disabilita`#PMR",
"http://ontology.example/disabilita`#MEDIF",
"http://ontology.example/disabilita`#Domanda di lavoro",
"http://ontology.example/disabilita`#Flotta",
"http://ontology.example/disabilita`#Inserimento lavorativo",
"http://ontology.example/disabilita`#Intermediazione tra domanda ed offerta di lavoro",
"http://ontology.example/disabilita`#Borsa lavoro",
"http://ontology.example/disabilita`#Stage",
"http://ontology.example/disabilita`#Assunzione",
"http://ontology.example/disabilita`#Tirocinio",
"http://ontology.example/disabilita`#Mediazione tra domanda ed offerta di lavoro",
"http://ontology.example/disabilita`#Collocamento obbligatorio",
"http://ontology.example/disabilita`#Liquidazione",
"http://ontology.example/disabilita`#Chiamata pubblica",
"http://ontology.example/disabilita`#Contratto Danni da lavoro",
"http://ontology.example/disabilita`#Elemento di stazione-aerostazione",
"http://ontology.example/disabilita`#Sala di aspetto",
"http://ontology.example/disabilita`#Biglietteria",
"http://ontology.example/disabilita`#Molo",
"http://ontology.example/disabilita`#Sussidiarieta`",
"http://ontology.example/disabilita`#Negoziazione",
"http://ontology.example/disabilita`#Colloquio",
"http://ontology.example/disabilita`#Colloquio di orientamento",
"http://ontology.example/disabilita`#Consulenza orientativa",
"http://ontology.example/disabilita`#CAAF",
"http://ontology.example/disabilita`#Divieto",
"http://ontology.example/disabilita`#Blocco della circolazione",
"http://ontology.example/disabilita`#ZTL",
"http://ontology.example/disabilita`#Multa",
"http://ontology.example/disabilita`#ICF",
"http://ontology.example/disabilita`#Azione di surroga",
"http://ontology.example/disabilita`#Agente materiale",
"http://ontology.example/disabilita`#Datore di lavoro",
"http://ontology.example/disabilita`#Servizi di sostegno e di collocamento mirato",
"http://ontology.example/disabilita`#Standard",
"http://ontology.example/disabilita`#Tariffa",
"http://ontology.example/disabilita`#Concessione speciale terza per non vedenti",
"http://ontology.example/disabilita`#Concessione speciale ottava per invalidi di guerra e di servizio",
"http://ontology.example/disabilita`#Carta blu",
"http://ontology.example/disabilita`#Agevolazioni tariffarie",
"http://ontology.example/disabilita`#Retribuzione",
"http://ontology.example/disabilita`#Retribuzione pensionabile",
"http://ontology.example/disabilita`#Indennita` di buonuscita",
"http://ontology.example/disabilita`#Salario",
"http://ontology.example/disabilita`#Stipendio",
"http://ontology.example/disabilita`#Indennita` premio di fine servizio",
"http://ontology.example/disabilita`#Contribuzione ai fini pensionistici",
"http://ontology.example/disabilita`#Contribuzione obbligatoria",
"http://ontology.example/disabilita`#Contribuzione figurativa",
"http://ontology.example/disabilita`#Montante contributivo",
"http://ontology.example/disabilita`#Contribuzione da riscatto",
"http://ontology.example/disabilita`#Fasce deboli",
"http://ontology.example/disabilita`#Persone con bisogni speciali",
"http://ontology.example/disabilita`#Welfare",
"http://ontology.example/disabilita`#Assicurazione obbligatoria",
"http://ontology.example/disabilita`#Assicurato",
"http://ontology.example/disabilita`#Addetto assicurato INAIL",
"http://ontology.example/disabilita`#Condizione non professionale",
"http://ontology.example/disabilita`#Ricerca di prima occupazione",
"http://ontology.example/disabilita`#Patronato",
"http://ontology.example/disabilita`#Categoria protetta",
"http://ontology.example/disabilita`#Addestramento",
"http://ontology.example/disabilita`#Capacita` lavorativa",
"http://ontology.example/disabilita`#Solidarieta`",
"http://ontology.example/disabilita`#Reti sociali primarie",
"http://ontology.example/disabilita`#Reti formali",
"http://ontology.example/disabilita`#Reti informali",
"http://ontology.example/disabilita`#Reti sociali secondarie",
"http://ontology.example/disabilita`#Reti",
"http://ontology.example/disabilita`#Strumenti per i rapporti tra organizzazioni e cittadino",
"http://ontology.example/disabilita`#Ufficio relazioni con il pubblico",
"http://ontology.example/disabilita`#Carta dei servizi",
"http://ontology.example/disabilita`#ADL",
"http://ontology.example/disabilita`#Documento di viaggio",
"http://ontology.example/disabilita`#Abbonamento",
"http://ontology.example/disabilita`#Tessera",
"http://ontology.example/disabilita`#Biglietto di viaggio",
"http://ontology.example/disabilita`#Diritti dei lavoratori",
"http://ontology.example/disabilita`#Parita` di trattamento per donne e uomini",
"http://ontology.example/disabilita`#Parita` di retribuzione per lavoro di pari valore",
"http://ontology.example/disabilita`#Pari opportunita` per donne e uomini",
"http://ontology.example/disabilita`#Dignita` sul lavoro",
"http://ontology.example/disabilita`#Parita` dei sessi",
"http://ontology.example/disabilita`#Risorse strumentali e informative",
"http://ontology.example/disabilita`#Back office",
"http://ontology.example/disabilita`#Front office",
"http://ontology.example/disabilita`#Agevolazioni per le assunzioni",
"http://ontology.example/disabilita`#Mobilita` del lavoro",
"http://ontology.example/disabilita`#Customer satisfaction",
"http://ontology.example/disabilita`#Target",
"http://ontology.example/disabilita`#Cliente-utente",
"http://ontology.example/disabilita`#Utente",
"http://ontology.example/disabilita`#Cliente",
"http://ontology.example/disabilita`#Welfare state",
"http://ontology.example/disabilita`#Welfare mix",
"http://ontology.example/disabilita`#Opportunita` lavorativa",
"http://ontology.example/disabilita`#Compagnia di bandiera",
"http://ontology.example/disabilita`#Borsista",
"http://ontology.example/disabilita`#Vita indipendente",
"http://ontology.example/disabilita`#Servizi per lo impiego",
"http://ontology.example/disabilita`#Private employment services",
"http://ontology.example/disabilita`#Public employment services",
"http://ontology.example/disabilita`#Orientamento professionale",
"http://ontology.example/disabilita`#Centro per lo impiego",
"http://ontology.example/disabilita`#Chiamata nominativa",
"http://ontology.example/disabilita`#Organizzazione",
"http://ontology.example/disabilita`#ONLUS",
"http://ontology.example/disabilita`#Cooperative sociali A",
"http://ontology.example/disabilita`#Cooperative sociali B",
"http://ontology.example/disabilita`#Organizzazioni di volontariato",
"http://ontology.example/disabilita`#Cooperative sociali",
"http://ontology.example/disabilita`#CGIL",
"http://ontology.example/disabilita`#UIL",
"http://ontology.example/disabilita`#CISL",
"http://ontology.example/disabilita`#Sindacato",
"http://ontology.example/disabilita`#Organizzazioni di advocacy",
"http://ontology.example/disabilita`#Fondazioni",
"http://ontology.example/disabilita`#OMS",
"http://ontology.example/disabilita`#Terzo settore",
"http://ontology.example/disabilita`#Fornitore",
"http://ontology.example/disabilita`#Opere-servizi-norme per il trasporto",
"http://ontology.example/disabilita`#Check-in",
"http://ontology.example/disabilita`#Aeroporto",
"http://ontology.example/disabilita`#Carrello elevatore",
"http://ontology.example/disabilita`#Ferrovia",
"http://ontology.example/disabilita`#Stazione",
"http://ontology.example/disabilita`#Autostrada",
"http://ontology.example/disabilita`#Parcheggio in struttura",
"http://ontology.example/disabilita`#Parcheggio a barriera",
"http://ontology.example/disabilita`#Parcheggio pubblico",
"http://ontology.example/disabilita`#Posto auto riservato generico",
"http://ontology.example/disabilita`#Posto auto riservato personale",
"http://ontology.example/disabilita`#Posto auto riservato",
"http://ontology.example/disabilita`#Parcheggio",
"http://ontology.example/disabilita`#Codice della strada",
"http://ontology.example/disabilita`#Corsia preferenziale",
"http://ontology.example/disabilita`#Area di sosta",
"http://ontology.example/disabilita`#Opere aeree",
"http://ontology.example/disabilita`#Opere ferroviarie",
"http://ontology.example/disabilita`#Opere stradali",
"http://ontology.example/disabilita`#Segmento",
"http://ontology.example/disabilita`#Licenziamento",
"http://ontology.example/disabilita`#Esame di guida",
"http://ontology.example/disabilita`#Poverta`",
"http://ontology.example/disabilita`#Bisogno",
"http://ontology.example/disabilita`#Accreditamento",
"http://ontology.example/disabilita`#Situazione economica e patrimoniale del lavoratore",
"http://ontology.example/disabilita`#Patente speciale",
"http://ontology.example/disabilita`#Foglio rosa",
"http://ontology.example/disabilita`#Turnover",
"http://ontology.example/disabilita`#Concessionario",
"http://ontology.example/disabilita`#Azienda privata a partecipazione pubblica",
"http://ontology.example/disabilita`#Azienda municipalizzata",
"http://ontology.example/disabilita`#Azienda artigiana",
"http://ontology.example/disabilita`#Agenzia",
"http://ontology.example/disabilita`#Industria",
"http://ontology.example/disabilita`#Azienda monolocalizzata",
"http://ontology.example/disabilita`#Azienda plurilocalizzata",
"http://ontology.example/disabilita`#Azienda non artigiana",
"http://ontology.example/disabilita`#Amministrazione centrale",
"http://ontology.example/disabilita`#INPS",
"http://ontology.example/disabilita`#INAIL",
"http://ontology.example/disabilita`#INPDAP",
"http://ontology.example/disabilita`#Ente previdenziale",
"http://ontology.example/disabilita`#Regione",
"http://ontology.example/disabilita`#Comunita` montana",
"http://ontology.example/disabilita`#Comunita` locale",
"http://ontology.example/disabilita`#Provincia",
"http://ontology.example/disabilita`#Comune",
"http://ontology.example/disabilita`#Consorzio intercomunale dei servizi socio assistenziali",
"http://ontology.example/disabilita`#Ente locale",
"http://ontology.example/disabilita`#Motorizzazione civile e trasporti",
"http://ontology.example/disabilita`#ACI",
"http://ontology.example/disabilita`#Azienda",
"http://ontology.example/disabilita`#Ente pubblico",
"http://ontology.example/disabilita`#Ufficio collocamento disabili",
"http://ontology.example/disabilita`#Accompagnatore",
"http://ontology.example/disabilita`#Telepass",
"http://ontology.example/disabilita`#Carico familiare",
"http://ontology.example/disabilita`#Carrozza ferroviaria attrezzata",
"http://ontology.example/disabilita`#Ricerca di lavoro",
"http://ontology.example/disabilita`#Integrazione sociale",
"http://ontology.example/disabilita`#Supplemento di pensione INPS",
"http://ontology.example/disabilita`#Polizza di assicurazione",
"http://ontology.example/disabilita`#Previdenza sociale",
"http://ontology.example/disabilita`#IsDefinedBy",
"http://ontology.example/disabilita`#IsPartOf",
"http://ontology.example/disabilita`#Implies",
"http://ontology.example/disabilita`#For",
"http://ontology.example/disabilita`#Uses",
"http://ontology.example/disabilita`#Manages",
"http://ontology.example/disabilita`#Convenzioni per lo inserimento lavorativo"};
  /**
   * These hold the same base URI and XPath that RandomSpectrum and testGetSpectrum pass as inline
   * literals; the local array named uris in the coverage test shadows this field inside that
   * method.
   */
  private final static String uris = "http://docs.example/"; 
  private final static String xpath = "html/body"; 
  private final static String[] auths = {};
  /**
   * These are the two type strings the calls below use: RandomSpectrum stores "default", and some
   * getSpectrum lookups ask for "simple".
   */
  private final static String[] types = {"default","simple"};
									    
  /**
   * It is unseeded, so spectra differ between runs. It must stay declared above testSpectrum1 and
   * testSpectrum2, because field initializers run in textual order and RandomSpectrum reads R;
   * placed below them, R would still be null at that point.
   */
  private Random R = new Random();
  
    /*
     * Restituisce un Spectrum
     */
	
	private Spectrum RandomSpectrum(String who) {
	// Maps topic URI to Double weight; it becomes the concept vector of the returned spectrum, and
	// its size depends on the loop below.
	Hashtable testVector1  = new Hashtable();
	int i;
	// The bound 16+R.nextInt(16) is drawn again at every check and always lies between 16 and 31,
	// so the loop makes at least 16 and at most 31 draws. For example, if the check at i=20 draws
	// 3, the bound is 19 and the loop stops after 20 draws.
	for (i=0;i < 16+R.nextInt(16);i++) {
		// The weight lies in [0, 2) and comes from Math.random, not from R.
		double weight1 = Math.random()*2;
		// A repeated topic replaces the earlier weight in the Hashtable, so the vector can hold
		// fewer entries than there were draws.
		testVector1.put(topics[R.nextInt(256)], new Double(weight1));
		};
	Spectrum testSpectrum = new SpectrumImpl("http://docs.example/"+who+".html",
    	            			                "html/body",
						"author1",
						"default",
						testVector1);
	return(testSpectrum);
	}
    
    /**
     * Set by the constructor, which fails (and with it each test) when the wrapper cannot be
     * created.
     */
    public DBWrapperImpl D;
    /**
     * Both spectra are built during instance creation, before the constructor body opens the
     * wrapper, and each test instance gets a fresh random pair.
     */
    Spectrum testSpectrum1 = RandomSpectrum("01");
    Spectrum testSpectrum2 = RandomSpectrum("02");
																							
    /**
     * testName is the test method name that the suite passes in; TestCase uses it to decide which
     * method runs.
     */
    public DBWrapperImplTest(String testName) {
        super(testName);
        	try {
		    // The URL, user and password come from the db.url, db.user and db.password system
		    // properties, and the literals here are used only when a property is unset. The driver
		    // class named in the first argument must be on the test classpath.
		    D = new DBWrapperImpl("org.postgresql.Driver",
					 System.getProperty("db.url", "jdbc:postgresql://db.example/pass3/"),
					 System.getProperty("db.user", "DB_USER"),
					 System.getProperty("db.password", "DB_PASSWORD"));
		}
        	catch (Exception ex) {
		// TestSuite turns this into a failing test that names the cause.
		throw new RuntimeException(ex);
		}
	}

    /**
     * It collects every public test method by reflection and builds one instance per method
     * through the String constructor, so each test gets its own wrapper.
     */
    public static Test suite() {
        return new TestSuite(DBWrapperImplTest.class);
    }
    
    // insertSpectrum(Spectrum sp);
    public void testInsertSpectrum() throws Exception{
		// The flag is set before the loop, so all nine inserts below run with it enabled.
		D.setCheckann(true);		
	System.out.println("testInsertSpectrum");

	for(int i = 0; i < 9; i++) {
		int status = D.insertSpectrum(RandomSpectrum("0"+Integer.toString(i)));
		// Only a negative status counts as an error, and zero or more is accepted. dbStatus is
		// printed before Assert.fail throws, so the log shows the wrapper's reason, and the first
		// failure ends the loop.
		if(status < 0) {
			System.out.println("Errore "+status+":"+D.dbStatus());
			Assert.fail("Errore InsertSpectrum");
			}
		else
			System.out.println("inserSpectrum OK");
		}
	}

    /**
     * Empty test methods pass in JUnit 3 because nothing asserts, and several of the tests below
     * are in the same state.
     */
    public void testInsertXSpectrum() {
	}

    /**
     * No assertion is made. Each of the six lookups either prints URI, XPath, type, author and
     * concepts, or prints dbStatus when the result is null, so the test fails only when a call
     * throws.
     */
    public void testGetSpectrum() {
    System.out.println("testGetSpectrum");
    Spectrum ql; 
    System.out.print("GET SPECTRUM "); 
    // First lookup: URI and XPath given, author and type passed as null.
    ql = D.getSpectrum("http://docs.example/10.html","html/body",null,null);
    if (ql != null) {
    System.out.println(ql.getFragmentURI()+"|"+ql.getFragmentXPath()+
                              	"|"+ql.getType()+"|"+ql.getAuthor());
   	System.out.println(ql.getConcepts().toString()); 
	}
    else { 
    	System.out.println(D.dbStatus());
	};	
    
    System.out.print("GET SPECTRUM "); 
    // Same URI with the XPath "pippo" in place of html/body, author and type null.
    ql = D.getSpectrum("http://docs.example/10.html","pippo",null,null);
    if (ql != null) {
    System.out.println(ql.getFragmentURI()+"|"+ql.getFragmentXPath()+
                              	"|"+ql.getType()+"|"+ql.getAuthor());
   	System.out.println(ql.getConcepts().toString()); 
	}
    else { 
    	System.out.println(D.dbStatus());
	};	
    System.out.print("GET SPECTRUM "); 
    // XPath passed as null and author given, type null.
    ql = D.getSpectrum("http://docs.example/10.html",null,"author1",null);
    if (ql != null) {
    System.out.println(ql.getFragmentURI()+"|"+ql.getFragmentXPath()+
                              	"|"+ql.getType()+"|"+ql.getAuthor());
   	System.out.println(ql.getConcepts().toString()); 
	}
    else { 
    	System.out.println(D.dbStatus());
	};	
    System.out.print("GET SPECTRUM "); 
    // URI, XPath and author given, type null.
    ql = D.getSpectrum("http://docs.example/13.html","html/body","author1",null);
    if (ql != null) {
    System.out.println(ql.getFragmentURI()+"|"+ql.getFragmentXPath()+
                              	"|"+ql.getType()+"|"+ql.getAuthor());
   	System.out.println(ql.getConcepts().toString()); 
	}
    else { 
    	System.out.println(D.dbStatus());
	};	
    System.out.print("GET SPECTRUM "); 
    // All four arguments given, with type "simple".
    ql = D.getSpectrum("http://docs.example/12.html","html/body","author1","simple");
    if (ql != null) {
    	System.out.println(ql.getFragmentURI()+"|"+ql.getFragmentXPath()+
                              	"|"+ql.getType()+"|"+ql.getAuthor());
   	System.out.println(ql.getConcepts().toString()); 
	}
    else { 
    	System.out.println(D.dbStatus());
	};	
    System.out.print("GET SPECTRUM "); 
    // Author null and type "simple", so the author is left out while the type is given.
    ql = D.getSpectrum("http://docs.example/11.html","html/body",null,"simple");
    if (ql != null) {
    System.out.println(ql.getFragmentURI()+"|"+ql.getFragmentXPath()+
                              	"|"+ql.getType()+"|"+ql.getAuthor());
   	System.out.println(ql.getConcepts().toString()); 
	}
    else { 
    	System.out.println(D.dbStatus());
	};	
    
    }

    public void testGetXSpectrum() {
	}

    public void testUpdateSpectrum() {
	}

    public void testDeleteSpectrum() {
	}

    /**
     * This and the next few tests only print their name, so they pass whenever the constructor
     * managed to connect.
     */
    public void testDeleteXSpectrum() {
        System.out.println("testDeleteXSpectrum");
	}

    // dbStatus()
    public void testDbStatus() {
        System.out.println("testDbStatus");
	}

    public void testSearchXByTopic() {
        System.out.println("testSearchXByTopic");
	}

    /**
     * It runs the same suite through the text runner, so the class can be started without an IDE
     * or build tool.
     */
    public static void main(String[] args) {
        TestRunner.run(suite());
    }

    public void testSelectTopic() {
        System.out.println("testSelectTopic");
    }
    
    public void testInsertTopic() {
        System.out.println("testInsertTopic");
    }
    
    public void testDeleteTopic() {
        System.out.println("testDeleteTopic");
    }


  /**
   * After loadSynset and after updateSynset the wrapper is back in autocommit, so a following
   * deleteSynset is seen at once by another connection.
   */
  public void testSynsetChangesAfterLoadAndUpdateAreCommitted() throws Exception {
	// The millisecond suffix gives each run a new topic URI, so rows left behind by an earlier run
	// cannot collide with this one.
	String topic = "http://a.com/ontology#synset" + System.currentTimeMillis();
	// A second test instance is created only to get its separately constructed wrapper, opened
	// with the same properties. Reads through it show what D has made visible outside its own
	// wrapper.
	DBWrapperImpl other = new DBWrapperImplTest("other").D;
	// The topic is inserted before any synset, and the finally block below removes it whether or
	// not an assertion fails.
	D.insertTopic(topic);
	try {
		// Pass 0 creates the synset with loadSynset and pass 1 with updateSynset(syn, true). Each
		// pass deletes it again, so both paths are checked against an empty starting state.
		for (int i = 0; i < 2; i++) {
			Synset syn = new Synset(topic, new MWord[] { new MWord(topic + i, 1, 1.0) }, "en");
			// Both calls must return a non-null result; the MWord text ends in the pass number, so
			// the two passes store different words.
			assertNotNull(i == 0 ? D.loadSynset(syn) : D.updateSynset(syn, true));
			// The delete is issued right after the load or update on the same wrapper, so the
			// check below depends on that earlier call having left D in autocommit.
			D.deleteSynset(topic, "en");
			// A non-null result here means the other wrapper still sees the synset, that is, the
			// delete made through D has not reached it.
			assertNull(other.selectSynset(topic, "en"));
		}
	} finally {
		// Removing the topic here keeps test topics from piling up in the database even when an
		// assertion above fails.
		D.deleteTopic(topic);
	}
  }

  /**
   * Only topics below mean-sigma are low covered: 1, 3, 7, 9 (threshold about 1.35) give the first
   * alone, and 5, 5, 5, 50 (threshold below 0) give none.
   */
  public void testLowCoveredConceptsAreBelowMeanMinusSigma() {
	// This local array shadows the static field of the same name, and its one-letter URIs make the
	// expected list easy to read.
	String[] uris = { "a", "b", "c", "d" };
	// Row 0 is an even spread with one low value, and row 1 has a single large outlier that pulls
	// the mean up but also widens sigma.
	int[][] freqs = { { 1, 3, 7, 9 }, { 5, 5, 5, 50 } };
	// Each pass builds a fresh TopicFrequency array from one row and pairs position i with
	// uris[i].
	for (int k = 0; k < 2; k++) {
		TopicFrequency[] t = new TopicFrequency[4];
		for (int i = 0; i < 4; i++)
			t[i] = new TopicFrequency(uris[i], freqs[k][i]);
		// The result array is compared through Arrays.asList(...).toString(), so elements must
		// print as their URI. The order matters as well: a result of a and b would print as "[a,
		// b]" and fail.
		assertEquals(k == 0 ? "[a]" : "[]", Arrays.asList(new TopicCoverage(t).getLowCoveredConceptsM()).toString());
	}
  }

  public void testGetTopicsCoverage(){

  	System.out.println("testGetTopicsCoverage");
	// Any exception from the database call or from printing the coverage is turned into a failure
	// below.
	try{
        TopicCoverage I = D.getTopicsCoverage();
		System.out.println(I.toString());
	}
	catch(Exception E){
		// The exception message is added to the failure text, and the stack trace is not kept in
		// the report.
		Assert.fail("OOOOpsss."+E.getMessage());
		}  
  }
    
}
